/*
 * Shows an error bubble: an icon character taken from the model's amount and a description whose
 * last line becomes a separate link text. bindViews has to run first, because applyStyle, bindData
 * and updateBubble all use the views it finds. applyStyle reads colors through two nested styles.
 * updateBubble leaves the shared fields to updateCommon and rewrites the icon and description only
 * when they differ.
 */
package pl.brarerix.mojeing.views.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import pl.brarerix.mojeing.R;

public class ErrorBubble extends BubbleContent {

    @Override
    void bindViews(BubbleModel.BubbleType type, View view) {
        // Layout resources are set before the stubs are made visible, because becoming visible is
        // what inflates a ViewStub. The lookups that follow only find the inflated views after
        // that.
        ViewStub backgroundStub = (ViewStub) view.findViewById(R.id.bubble_background);
        ViewStub textsStub = (ViewStub) view.findViewById(R.id.bubble_texts_group);
        // The type argument is ignored; this variant always uses the big background and the error
        // text layout.
        backgroundStub.setLayoutResource(R.layout.big_bubble_background);
        textsStub.setLayoutResource(R.layout.big_bubble_content_error);
        backgroundStub.setVisibility(View.VISIBLE);
        textsStub.setVisibility(View.VISIBLE);
        iconText = (TextView) view.findViewById(R.id.icon);
        descriptionLayout = (DescriptionLayout) view.findViewById(R.id.description);
        background = (BackgroundView) view.findViewById(R.id.background);
        extraText = (TextView) view.findViewById(R.id.link);
    }

    /**
     * Index 0 of the skin style gives the background style and index 1 gives a text style. The
     * text style's attributes supply the icon color at index 2 and the description color at index
     * 0, defaulting to 0 when absent.
     */
    @Override
    public void applyStyle(Context context, BubbleModel.BubbleSkin skin) throws Exception {
        int backgroundStyle;
        int descColor;
        int iconColor;
        TypedArray ta = null;
        try {
            ta = context
                    .obtainStyledAttributes(
                            skin.getStyleResId(),
                            R.styleable.BubbleViewStyleAttr);
            backgroundStyle = resolveResourceId(
                    0,
                    ta);
            // Keeping the first array lets it be recycled once the second is obtained. If anything
            // throws before that, ta still refers to it and the finally block recycles it.
            TypedArray skinAttributes = ta;
            ta = context
                    .obtainStyledAttributes(
                            resolveResourceId(
                                    1,
                                    ta),
                            R.styleable.BubbleTextsStyleAttr);
            skinAttributes.recycle();
            iconColor = ta.getColor(2, 0);
            descColor = ta.getColor(0, 0);
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }
        // Colors are applied only after both arrays have been recycled, so the views are never
        // touched while the arrays are held.
        iconText.setTextColor(iconColor);
        descriptionLayout.setTextColor(descColor);
        background.applyStyle(backgroundStyle);
    }

    @Override
    void bindData(BubbleModel model) {
        String icon = BubbleUtils.hexToString(model.getAmount());
        iconText.setText(icon);
        setDescriptionAndLink(model.getDescription());
        background.setShowAnimation(model.getShowAnimation());
        Float animationPercentage = model.getAnimationPercentage();
        // A null percentage is bound as 0.
        background.setAnimationPercentage(animationPercentage != null ? animationPercentage : 0);
        bindClickListeners(model);
    }

    // The last line of the description, if any, is shown separately as the link text.
    private void setDescriptionAndLink(String description) {
        if (description != null) {
            // Only the last newline splits the text, so earlier lines stay in the description. For
            // example, "Failed\nline2\nRetry" shows "Failed\nline2" and links "Retry"; trim drops
            // the newline that substring keeps.
            int lastIndex = description.lastIndexOf(BubbleUtils.NEW_LINE);
            if (lastIndex != -1) {
                descriptionLayout.setText(description.substring(0, lastIndex));
                extraText.setText(description.substring(lastIndex,
                        description.length()).trim());
                extraText.setVisibility(View.VISIBLE);
            } else {
                descriptionLayout.setText(description);
                extraText.setVisibility(View.GONE);
            }
        } else {
            // With no description the link is hidden as well, so no stale link text stays visible.
            descriptionLayout.setText(BubbleUtils.EMPTY_STRING);
            extraText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean updateBubble(Context context, BubbleModel oldModel, BubbleModel newModel)
            throws Exception {

        boolean hasUpdated = false;
        // Listeners are rebound on every update because they are never compared between models.
        bindClickListeners(newModel);
        boolean bubbleHasUpdated = updateCommon(context, oldModel, newModel);
        if (!BubbleUtils.equalsNullSafe(oldModel.getAmount(), newModel.getAmount())) {
            String icon = BubbleUtils.hexToString(newModel.getAmount());
            iconText.setText(icon);
            hasUpdated = true;
        }
        if (!BubbleUtils.equalsNullSafe(oldModel.getDescription(), newModel.getDescription())) {
            setDescriptionAndLink(newModel.getDescription());
            hasUpdated = true;
        }

        // The background is redrawn only when the common fields changed; icon and description
        // changes update their own text views.
        if (bubbleHasUpdated) {
            background.invalidate();
        }

        return hasUpdated || bubbleHasUpdated;
    }

}
