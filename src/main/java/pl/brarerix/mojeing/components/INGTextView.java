/*
 * Text view that loads one of three font assets, chosen by a styled integer attribute, and shows
 * its text without any transformation. Each constructor runs the same setup.
 */
package pl.brarerix.mojeing.components;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.R;

public class INGTextView extends TextView {

    public INGTextView(Context context) {
        super(context);
        applyTypeface(context, null);
    }

    public INGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    public INGTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        // With no value for the attribute, including when attrs is null, the variant stays 1 and
        // FONT_REGULAR is used.
        int typefaceVariantId = 1;
        Theme theme = context.getTheme();
        TypedArray styledAttributes = theme.obtainStyledAttributes(attrs, R.styleable.INGTextView, 0, 0);
        try {
            // Reads the first attribute of the INGTextView styleable. The finally block recycles
            // the array even if reading fails.
            typefaceVariantId = styledAttributes.getInteger(0, 1);
        } finally {
            styledAttributes.recycle();
        }
        // 0 = italic, 2 = bold, anything else = regular
        Typeface font;
        // Value 0 picks FONT_LIGHT and 2 picks FONT_SEMIBOLD. Value 1 and every other value, for
        // example 7, fall to the default branch.
        switch (typefaceVariantId) {
            case 0:
                font = Typeface.createFromAsset(getContext().getAssets(), AppConstants.FONT_LIGHT);
                break;
            case 2:
                font = Typeface.createFromAsset(getContext().getAssets(), AppConstants.FONT_SEMIBOLD);
                break;
            case 1:
            default:
                font = Typeface.createFromAsset(getContext().getAssets(), AppConstants.FONT_REGULAR);
        }
        setTypeface(font);
        setTransformationMethod(null);
    }
}
