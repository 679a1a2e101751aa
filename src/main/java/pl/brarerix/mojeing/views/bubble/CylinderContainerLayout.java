/*
 * Sends touch events that reach this layout's own handler to its first child, so a drag that
 * starts on the layout's empty area still reaches that child.
 */
package pl.brarerix.mojeing.views.bubble;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CylinderContainerLayout extends LinearLayout {

	public CylinderContainerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CylinderContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CylinderContainerLayout(Context context) {
		super(context);
	}

	@TargetApi(21)
	public CylinderContainerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no child, the event is still consumed so that the gesture keeps arriving here.
		if (getChildAt(0) != null) {
			return getChildAt(0).onTouchEvent(event);
		} else {
			return true;
		}
	}
}
