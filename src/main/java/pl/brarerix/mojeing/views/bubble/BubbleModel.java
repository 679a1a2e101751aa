/*
 * Holds the mutable data for one bubble: header and sub texts, an amount string, a description,
 * animation settings, a layout type, a skin and click handlers. Content classes read it in
 * bindData to fill their views. In updateBubble they compare an old and a new instance field by
 * field and rewrite only what changed. Fields have package access, so classes in this package can
 * read or write them without the accessors.
 */
package pl.brarerix.mojeing.views.bubble;

import android.view.View;

import pl.brarerix.mojeing.R;

public class BubbleModel {

    String headerText;
    String subText;
    /**
     * Kept as a string: formatAmount parses it as a decimal, while the icon bubbles pass it to
     * hexToString to get a single icon character.
     */
    String amount;
    String description;
    /**
     * Boxed and may be null; the content classes bind null as 0 and compare it with
     * equalsFloatNullSafe.
     */
    Float animationPercentage;
    boolean showAnimation;
    BubbleType type;
    BubbleSkin skin;
    View.OnClickListener onClickListener;
    View.OnLongClickListener onLongClickListener;

    public String getHeaderText() { return headerText; }

    public void setHeaderText(String headerText) { this.headerText = headerText;}

    public String getSubText() { return subText; }

    public void setSubText(String subText) { this.subText = subText;}

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getShowAnimation() {
        return showAnimation;
    }

    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }

    public Float getAnimationPercentage() {
        return animationPercentage;
    }

    public void setAnimationPercentage(Float animationPercentage) {
        this.animationPercentage = animationPercentage;
    }

    public BubbleType getType() {
        return type;
    }

    public void setType(BubbleType type) {
        this.type = type;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    public BubbleSkin getSkin() {
        return skin;
    }

    public void setSkin(BubbleSkin skin) {
        this.skin = skin;
    }

    /**
     * Each skin carries a style resource whose attributes applyStyle reads to find the background
     * style and the text colors; BIG_DOTTED and SMALL_DOTTED point at the same style.
     */
    public enum BubbleSkin {
        BIG_STROKE_ORANGE(R.style.BigBubbleSkin_Orange),
        BIG_STROKE_BLUE(R.style.BigBubbleSkin_Blue),
        BIG_DOTTED(R.style.BubbleSkin_Dotted),
        SMALL_BLACK_ICON_DESC(R.style.SmallBubbleSkin_Black_Icon_Desc),
        SMALL_ORANGE_ICON_DESC(R.style.SmallBubbleSkin_Orange_Icon_Desc),
        SMALL_ALL_FIELDS_ORANGE(R.style.SmallBubbleSkin_Orange),
        SMALL_ALL_FIELDS_BLUE(R.style.SmallBubbleSkin_Blue),
        SMALL_BALANCE_DESC_ORANGE(R.style.SmallBubbleSkin_Balance_Desc_Orange),
        SMALL_BALANCE_DESC_BLUE(R.style.SmallBubbleSkin_Balance_Desc_Blue),
        BIG_DOTTED_ERROR(R.style.BubbleSkin_Dotted_Error),
        SMALL_DOTTED(R.style.BubbleSkin_Dotted);

        private int styleResId;

        BubbleSkin(int styleResId) {
            this.styleResId = styleResId;
        }

        public int getStyleResId() {
            return styleResId;
        }
    }

    /**
     * Picks which layouts and width limits a content class uses; BubbleUtils.isBigType counts
     * BIG_STROKE, BIG_DOTTED and BIG_DOTTED_ERROR as big.
     */
    public enum BubbleType {
        BIG_STROKE,
        BIG_DOTTED,
        SMALL_ICON_DESC,
        SMALL_ALL_FIELDS,
        SMALL_BALANCE_DESC,
        SMALL_DESC_BALANCE,
        SMALL_DOTTED,
        BIG_DOTTED_ERROR

    }

}
