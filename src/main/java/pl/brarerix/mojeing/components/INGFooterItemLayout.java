/*
 * Footer entry made of an icon text and a label text, inflated from footer_item_layout into this
 * layout and filled from two styled string attributes. The layout handles touches itself: pressing
 * colors the label P1 and underlines it, while lifting or cancelling restores G1 without
 * underline. Only a lift fires the click listener.
 */
package pl.brarerix.mojeing.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.views.bubble.CustomTextView;

public class INGFooterItemLayout extends LinearLayout {
    CustomTextView iconView;
    CustomTextView labelView;

    public INGFooterItemLayout(Context context) {
        super(context);
        setupViews(context, null);
    }

    public INGFooterItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    public INGFooterItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public INGFooterItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews(context, attrs);
    }

    private void setupViews(Context context, AttributeSet attrs) {
        // Inflation attaches the layout's views as children of this one, so the findViewById calls
        // below search within them.
        inflate(context, R.layout.footer_item_layout, this);
        iconView = (CustomTextView) findViewById(R.id.icon);
        labelView = (CustomTextView) findViewById(R.id.label);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.INGFooterItemLayout);
        try {
            // Index 0 holds the icon text and index 1 the label text. An attribute left unset
            // reads as null.
            String iconText = ta.getString(0);
            String labelText = ta.getString(1);
            iconView.setText(iconText);
            labelView.setText(labelText);
        } finally {
            ta.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            int color = ContextCompat.getColor(getContext(), R.color.P1);
            labelView.setTextColor(color);
            labelView.setPaintFlags(labelView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int color = ContextCompat.getColor(getContext(), R.color.G1);
            labelView.setTextColor(color);
            labelView.setPaintFlags(labelView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            if (action == MotionEvent.ACTION_UP) {
                // The click fires on lift only, so a cancelled gesture resets the label without
                // clicking.
                performClick();
            }
        }
        // Returning true for every event, including ACTION_MOVE which changes nothing, keeps the
        // gesture on this view. This is what lets the later UP or CANCEL arrive here.
        return true;
    }
}
