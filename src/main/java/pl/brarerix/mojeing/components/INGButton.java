/*
 * Gives a standard button the font from the FONT_REGULAR asset and removes any text
 * transformation, running the same setup from every constructor.
 */
package pl.brarerix.mojeing.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import pl.brarerix.mojeing.AppConstants;

public class INGButton extends Button {

    public INGButton(Context context) {
        super(context);
        applyFont();
    }

    public INGButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public INGButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        Typeface fontRegular = Typeface.createFromAsset(getContext().getAssets(), AppConstants.FONT_REGULAR);
        setTypeface(fontRegular);
        // Clearing the transformation method drops any all-caps transform a button style can
        // apply, so the label shows exactly as written.
        setTransformationMethod(null);
    }
}
