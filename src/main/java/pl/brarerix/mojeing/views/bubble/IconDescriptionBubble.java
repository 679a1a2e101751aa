/*
 * Shows an icon character from the model's amount next to a description that is displayed whole.
 * The bubble type picks big or small layouts and sets per-type width limits, read as floats from
 * dimension resources. bindViews must run before applyStyle, bindData and updateBubble, which use
 * the views it finds. Styling and updating follow the same two-style color lookup and
 * compare-then-rewrite steps as the error bubble.
 */
package pl.brarerix.mojeing.views.bubble;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import pl.brarerix.mojeing.R;

public class IconDescriptionBubble extends BubbleContent {
    @Override
    void bindViews(BubbleModel.BubbleType type, View view) {
        ViewStub backgroundStub = (ViewStub) view.findViewById(R.id.bubble_background);
        ViewStub textsStub = (ViewStub) view.findViewById(R.id.bubble_texts_group);
        // Only BIG_DOTTED gets the big layouts; every other type, including BIG_STROKE, falls to
        // the small ones.
        if (type == BubbleModel.BubbleType.BIG_DOTTED) {
            backgroundStub.setLayoutResource(R.layout.big_bubble_background);
            textsStub.setLayoutResource(R.layout.big_bubble_content_icon_desc);
        } else {
            backgroundStub.setLayoutResource(R.layout.small_bubble_background);
            textsStub.setLayoutResource(R.layout.small_bubble_content_icon_desc);
        }
        backgroundStub.setVisibility(View.VISIBLE);
        textsStub.setVisibility(View.VISIBLE);
        iconText = (TextView) view.findViewById(R.id.icon);
        descriptionLayout = (DescriptionLayout) view.findViewById(R.id.description);
        // This must come after the description layout is found, since applyTypeSizes calls
        // setLinesMaxWidth on it.
        applyTypeSizes(view.getContext(), type);
        background = (BackgroundView) view.findViewById(R.id.background);
    }

    /**
     * Types not listed leave the description's width limits as the layout defines them.
     */
    private void applyTypeSizes(Context context, BubbleModel.BubbleType type) {
        switch (type) {
            case SMALL_ICON_DESC: {
                TypedValue value = new TypedValue();
                Resources resources = context.getResources();
                // Passing false for resolveRefs and then calling getFloat reads each dimension
                // entry as a plain float. Both values are then passed together, max_width_1 first.
                resources
                        .getValue(R.dimen.sb_percentage_desc_max_width_1,
                                value, false);
                float maxWidthPercentage1 = value.getFloat();
                resources
                        .getValue(R.dimen.sb_percentage_desc_max_width_2,
                                value, false);
                float maxWidthPercentage2 = value.getFloat();
                descriptionLayout.setLinesMaxWidth(maxWidthPercentage1, maxWidthPercentage2);
                break;
            }
            case SMALL_DOTTED: {
                // SMALL_DOTTED reuses only the second small-bubble value, through the single-value
                // form.
                setDescriptionMaxWidth(context, R.dimen.sb_percentage_desc_max_width_2);
                break;
            }
            case BIG_DOTTED: {
                setDescriptionMaxWidth(context, R.dimen.bb_percentage_desc_max_width_1);
                break;
            }
        }
    }

    /**
     * Single-value counterpart of the SMALL_ICON_DESC branch, loading one float resource into
     * setLinesMaxWidth.
     */
    private void setDescriptionMaxWidth(Context context, int resId) {
        TypedValue value = new TypedValue();
        context
                .getResources()
                .getValue(resId,
                        value, false);
        float maxWidthPercentage = value.getFloat();
        descriptionLayout.setLinesMaxWidth(maxWidthPercentage);
    }

    /**
     * Same lookup as the error bubble: skin style, then background style at index 0 and text style
     * at index 1. Icon color is at text index 2 and description color at index 0; arrays are
     * recycled before any view is touched.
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
        iconText.setTextColor(iconColor);
        descriptionLayout.setTextColor(descColor);
        background.applyStyle(backgroundStyle);
    }

    @Override
    void bindData(BubbleModel model) {
        String icon = BubbleUtils.hexToString(model.getAmount());
        iconText.setText(icon);
        String description = model.getDescription();
        // A null description is shown as an empty string; unlike the error bubble, no line is
        // split off as a link.
        descriptionLayout.setText(description == null ? BubbleUtils.EMPTY_STRING : description);
        background.setShowAnimation(model.getShowAnimation());
        Float animationPercentage = model.getAnimationPercentage();
        background.setAnimationPercentage(animationPercentage != null ? animationPercentage : 0);
        bindClickListeners(model);
    }

    @Override
    public boolean updateBubble(Context context, BubbleModel oldModel, BubbleModel newModel)
            throws Exception {

        boolean hasUpdated = false;
        // Listeners are rebound on every update, whether or not anything else changed.
        bindClickListeners(newModel);
        boolean bubbleHasUpdated = updateCommon(context, oldModel, newModel);
        if (!BubbleUtils.equalsNullSafe(oldModel.getAmount(), newModel.getAmount())) {
            String icon = BubbleUtils.hexToString(newModel.getAmount());
            iconText.setText(icon);
            hasUpdated = true;
        }
        if (!BubbleUtils.equalsNullSafe(oldModel.getDescription(), newModel.getDescription())) {
            // Applies the same null-to-empty rule as bindData, so binding and updating show
            // identical text for the same model.
            descriptionLayout.setText(newModel.getDescription() == null ? BubbleUtils.EMPTY_STRING : newModel.getDescription());
            hasUpdated = true;
        }

        if (bubbleHasUpdated) {
            background.invalidate();
        }

        // True when either the common fields or this bubble's icon or description changed.
        return hasUpdated || bubbleHasUpdated;
    }

}
