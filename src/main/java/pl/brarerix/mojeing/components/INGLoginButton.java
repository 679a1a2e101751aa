/*
 * Button with the INGButton font setup that also writes a debug log line each time its visibility
 * is set through setVisibility. The line carries the raw visibility constant and is written after
 * the change is applied.
 */
package pl.brarerix.mojeing.components;

import android.content.Context;
import android.util.AttributeSet;

import pl.brarerix.mojeing.utils.Logger;

public class INGLoginButton extends INGButton {
    private static final String TAG = "INGLoginButton";

    public INGLoginButton(Context context) {
        super(context);
    }

    public INGLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public INGLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        Logger.debug(TAG, "setVisibility: " + visibility);
    }
}
