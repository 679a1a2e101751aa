/*
 * Text field whose typeface is picked by a styled integer attribute and whose input is fixed to a
 * numeric password. Each constructor reads the attribute through applyTypefaceFromAttrs, loads the
 * matching font asset, and then sets the input type before the typeface. The keyboard connection
 * is also told not to use a fullscreen extract view.
 */
package pl.brarerix.mojeing.components;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import pl.brarerix.mojeing.AppConstants;
import pl.brarerix.mojeing.R;

public class INGEditText extends EditText {

    public INGEditText(Context context) {
        super(context);
        applyTypefaceFromAttrs(context, null);
    }

    public INGEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypefaceFromAttrs(context, attrs);
    }

    public INGEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypefaceFromAttrs(context, attrs);
    }

    private void applyTypefaceFromAttrs(Context context, AttributeSet attrs) {
        // Starts at 1, so a view with no value for the attribute, including one built with null
        // attrs, gets the FONT_REGULAR asset.
        int typefaceVariantId = 1;
        Theme theme = context.getTheme();
        TypedArray styledAttributes = theme.obtainStyledAttributes(attrs, R.styleable.INGTextView, 0, 0);
        try {
            // Index 0 is the first attribute of the INGTextView styleable. Recycling in finally
            // returns the array even if reading throws.
            typefaceVariantId = styledAttributes.getInteger(0, 1);
        } finally {
            styledAttributes.recycle();
        }
        // 0 = italic, 2 = bold, anything else = regular
        Typeface font;
        // Value 0 loads FONT_LIGHT and 2 loads FONT_SEMIBOLD. Value 1, or any other number such as
        // 5, falls to FONT_REGULAR.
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
        setTransformationMethod(null);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // After the input type, which sets a monospace font for password fields.
        setTypeface(font);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Super fills outAttrs first. The assignment after it replaces every option super set,
        // leaving only the no-extract flag.
        InputConnection con = super.onCreateInputConnection(outAttrs);
        // no fullscreen extract UI for the keyboard
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return con;
    }
}
