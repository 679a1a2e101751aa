/*
 * A TextView that takes its font, text size, maximum width and top and bottom margins from XML
 * attributes, with sizes given as screen percentages and converted by BubbleUtils.percentOfScreen.
 * Fonts come from asset files through a static cache shared by every instance. Margins are
 * computed during construction but applied only in onAttachedToWindow, once the parent has
 * supplied layout params.
 */
package pl.brarerix.mojeing.views.bubble;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import pl.brarerix.mojeing.R;

public class CustomTextView extends TextView {

    /**
     * Static, so each font file is loaded at most once per process, using the assets of whichever
     * instance first asked for it.
     */
    private static final Map<Integer, Typeface> typefaceCache = new HashMap<Integer, Typeface>();
    private float calculatedMarginTop;
    private float calculatedMarginBottom;
    /**
     * Top uses 0 as its unset value, so any non-zero percentage, including a negative one, is
     * applied.
     */
    float topMarginPercent = -1;
    /**
     * Bottom uses -1 as unset, so 0 is a valid setting that overrides the existing bottom margin.
     */
    float bottomMarginPercent = -1;


    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViews);

        int font = 1;
        float fontSizePercent = -1;
        float widthPercentage = -1;

        try {

            // read attribute values
            font = a.getInt(0, font);
            fontSizePercent = a.getFloat(1, fontSizePercent);
            widthPercentage = a.getFloat(2, widthPercentage);
            topMarginPercent = a.getFloat(3, 0);
            bottomMarginPercent = a.getFloat(4, -1);

            // Reuses the current style, such as bold from XML, when swapping in the asset font.
            if (getTypeface() != null) {
                int textStyle = getTypeface().getStyle();
                setTypeface(loadTypeface(font), textStyle);
            } else {
                setTypeface(loadTypeface(font));
            }

            if (fontSizePercent > 0) {
                // The percentage result is applied directly as a pixel size.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, BubbleUtils.percentOfScreen(context, fontSizePercent));
            }

            if (widthPercentage > 0) {
                setMaxWidth(Math.round(BubbleUtils.percentOfScreen(context, widthPercentage)));
            }

            if (topMarginPercent != 0) {
                calculatedMarginTop = BubbleUtils.percentOfScreen(context, topMarginPercent);
            }

            if (bottomMarginPercent >= 0) {
                calculatedMarginBottom = BubbleUtils.percentOfScreen(context, bottomMarginPercent);
            }


        } finally {
            a.recycle();
        }

    }

    /**
     * Only takes effect if called before the view is attached, and 0 turns the top override off.
     */
    public void setCalculatedMarginTop(float calculatedMarginTop) {
        this.calculatedMarginTop = calculatedMarginTop;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The parent's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (calculatedMarginTop != 0 || bottomMarginPercent >= 0) {
            if (calculatedMarginTop != 0) {
                // Left and right are reset to 0, and a bottom margin with no valid percentage
                // keeps its current value.
                layoutParams.setMargins(0, (int) calculatedMarginTop, 0, bottomMarginPercent >= 0 ? (int) calculatedMarginBottom : ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin);
            } else {
                // The top was not computed, so the existing top margin is kept.
                layoutParams.setMargins(0, ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin, 0, bottomMarginPercent >= 0 ? (int) calculatedMarginBottom : ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin);
            }
            setLayoutParams(layoutParams);
        }

    }

    /**
     * Load a typeface from a cache. Useful since typefaces load slowly.
     *
     * @param font integer corresponding to the assets folder font.
     * @return loaded typeface.
     */
    protected Typeface loadTypeface(int font) {
        // Codes other than 0, 2 and 3 load the regular font but are cached under their own code,
        // so each such code costs one asset load.
        Typeface type = typefaceCache.get(font);

        if (type == null) {
            switch (font) {
                case 0:
                    type = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/INGMeWeb-Italic.ttf");
                    break;
                case 2:
                    type = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/INGMeWeb-Bold.ttf");
                    break;
                case 3:
                    type = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/ing_font.ttf");
                    break;
                // return default
                case 1:
                default:
                    type = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/INGMeWeb-Regular.ttf");
            }
            typefaceCache.put(font, type);
        }

        return type;
    }

}
