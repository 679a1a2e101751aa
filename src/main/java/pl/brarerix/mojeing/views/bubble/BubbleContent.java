package pl.brarerix.mojeing.views.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holds the views of one bubble's content. bindViews must run before applyStyle, bindData or
 * updates, because the fields are null until then. Subclasses may leave fields they have no view
 * for unset.
 */
public abstract class BubbleContent {
    TextView iconText;
    TextView balanceText;
    TextView extraText;
    DescriptionLayout descriptionLayout;
    BackgroundView background;

    public BackgroundView getBackgroundView() {
        return background;
    }

    abstract void bindViews(BubbleModel.BubbleType type, View rootView);

    abstract void applyStyle(Context context, BubbleModel.BubbleSkin skin) throws Exception;

    abstract void bindData(BubbleModel bubbleModel);

    /**
     * Updates all common bubble properties.
     *
     * @param oldBubble old bubble model
     * @param newBubble new bubble model
     *
     * @return true if anything was updated.
     * @throws Exception
     */
    protected boolean updateCommon(Context context, BubbleModel oldBubble, BubbleModel newBubble) throws Exception {
        boolean updated = false;

        //change the skin
        if (oldBubble.getSkin() != newBubble.getSkin()) {
            // Skins are compared by identity.
            applyStyle(context, newBubble.getSkin());
            updated = true;
        }

        if (oldBubble.showAnimation != newBubble.showAnimation) {
            background.setShowAnimation(newBubble.showAnimation);
            updated = true;
        }

        //change the percentage animation, if applicable
        if(!BubbleUtils.equalsFloatNullSafe(oldBubble.getAnimationPercentage(), newBubble.getAnimationPercentage())) {
            // A null percentage is shown as 0.
            Float percentage = newBubble.animationPercentage;
            background.setAnimationPercentage(percentage != null ? percentage.floatValue() : 0);
            updated = true;
        }

        return updated;
    }

    /**
     * Internal method for getting a resource id from the style attributes.
     *
     * @throws Exception if the attribute holds no resource id
     */
    protected int resolveResourceId(int attributeIndex, TypedArray typedArray) throws Exception {
        // 0 means the attribute holds no resource.
        int resourceId = typedArray.getResourceId(attributeIndex, 0);
        if (resourceId != 0) {
            return resourceId;
        } else {
            throw new Exception("Can't get resource id");
        }
    }

    /**
     * Updates the content with new bubble data.
     *
     * @param context current context
     * @param oldData old model data
     * @param newData new model data
     * @return true if anything was updated
     * @throws Exception on any error
     */
    public abstract boolean updateBubble(Context context, BubbleModel oldData, BubbleModel newData) throws Exception;

    /**
     * Sets click listeners to the container view.
     *
     * @param m the model
     */
    protected void bindClickListeners(BubbleModel m) {
        background.setOnClickListener(m.getOnClickListener());
        background.setOnLongClickListener(m.getOnLongClickListener());
        // A non-null listener makes the view long-clickable, but a null one does not undo that, so
        // the flag is set explicitly both ways.
        if (m.getOnLongClickListener() == null) {
            background.setLongClickable(false);
        } else {
            background.setLongClickable(true);
        }
    }
}
