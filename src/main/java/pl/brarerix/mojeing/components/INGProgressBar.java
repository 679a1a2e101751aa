/*
 * Busy indicator drawn as a G4 ring under a P1 quarter arc, with its motion supplied by an XML
 * view animation. The constructors build the paint and choose the animation; onSizeChanged then
 * derives the center, radius and bounds that onDraw reads. Becoming visible starts or restarts the
 * animation, and detaching clears it.
 */
package pl.brarerix.mojeing.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import pl.brarerix.mojeing.R;
import pl.brarerix.mojeing.utils.Logger;

public class INGProgressBar extends View {
    private static final String TAG = "INGProgressBar";
    private float centerX;
    private float centerY;
    private float radius;
    private int backgroundColor;
    private int progressColor;
    private Paint paint;
    private RectF arcBounds = new RectF();
    private boolean useFadeTransparent;

    public INGProgressBar(Context context) {
        super(context);
        initPaint(null);
    }

    public INGProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(attrs);
    }

    public INGProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public INGProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = getWidth() / 2F;
        centerY = getHeight() / 2F;
        // The radius uses the width only, less half the stroke so the stroke stays inside. For
        // example, width 100 and stroke 8 give center 50 and radius 46, so the ring spans 4 to 96.
        // A height below the width clips the ring.
        radius = centerX - paint.getStrokeWidth() / 2F;
        arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getVisibility() == View.VISIBLE) {
            paint.setColor(backgroundColor);
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setColor(progressColor);
            // The arc starts at 270 degrees, the top, and sweeps 90 degrees clockwise to the right
            // side. With useCenter false it draws only the stroked edge, not a wedge.
            canvas.drawArc(arcBounds, 270F, 90F, false, paint);
        }
    }

    private void initPaint(AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        // STROKE style makes drawCircle and drawArc draw outlines of the stroke width rather than
        // filled shapes.
        paint.setStyle(Paint.Style.STROKE);
        float strokeWidth = getResources().getDimension(R.dimen.progress_bar_paint_width);
        paint.setStrokeWidth(strokeWidth);
        useFadeTransparent = true;
        if (attrs != null) {
            Theme theme = getContext().getTheme();
            TypedArray styledAttributes = theme.obtainStyledAttributes(attrs, R.styleable.INGProgressBar, 0, 0);
            try {
                // Index 0 of the INGProgressBar styleable. True, which is also the value when the
                // attribute is unset or attrs is null, picks progress_fade_transparent.
                useFadeTransparent = styledAttributes.getBoolean(0, true);
            } finally {
                styledAttributes.recycle();
            }

        }
        backgroundColor = ContextCompat.getColor(getContext(), R.color.G4);
        progressColor = ContextCompat.getColor(getContext(), R.color.P1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.debug(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // clearAnimation also drops the view's animation reference, so startProgressAnimation
        // loads a new one when the view is shown again.
        clearAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.debug(TAG, "onVisibilityChanged: " + visibility);
        // The visibility belongs to changedView, which can be this view or an ancestor, so showing
        // a parent also restarts the animation.
        if (visibility == View.VISIBLE) {
            startProgressAnimation();
        }
    }

    public void startProgressAnimation() {
        Logger.debug(TAG, "startProgressAnimation");
        if (getAnimation() == null) {
            Logger.debug(TAG, "getAnimation() == null");
            // The cast requires the chosen animation resource to have a set as its root; any other
            // type throws ClassCastException.
            AnimationSet progressAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                    useFadeTransparent ? R.anim.progress_fade_transparent : R.anim.progress_fade);
            setAnimation(progressAnimation);
        } else {
            Logger.debug(TAG, "getAnimation().reset()");
            getAnimation().reset();
        }
        // Both branches end here and restart from the current time. A reused animation is reset
        // first so it does not resume mid-run.
        getAnimation().startNow();
    }
}
