/*
 * Draws a circular, optionally clickable background. parseAttributes turns XML sizes given as
 * screen percentages into pixels, applyStyle reads colors from a style and builds the Paints, and
 * onSizeChanged derives the center and radii from the laid-out width. onDraw then paints the
 * filled circle, an optional outer ring that is solid or dotted, and, when showAnimation is set,
 * an inner dot ring with an arc whose sweep animateSweep animates. The Paints stay null until
 * applyStyle runs, and both onDraw and onTouchEvent use them; touches inside the circle swap in
 * the pressed color and feed a GestureDetector that fires click and long-click.
 */
package pl.brarerix.mojeing.views.bubble;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import pl.brarerix.mojeing.R;

/**
 * A circular background view with rings of dots and an animated arc.
 */
public class BackgroundView extends View {

    private float centerX;
    private float centerY;

    private Paint circlePaint;
    private int normalColor;
    private int pressedColor;

    private Paint arcPaint;
    private RectF arcBounds;
    /**
     * Arc sweep in degrees, written by animateSweep on every animation frame.
     */
    private float sweepAngle = 0;
    private float dotRadius;
    /**
     * Stored as a percentage; animateSweep scales it by 3.6 to get degrees.
     */
    private float animationPercentage;
    private int arcColor;
    private Paint fillPaint;
    private int fillColor;
    private float innerRadius;
    private float radius;
    private Paint ringPaint;
    private boolean ringFilled;
    private Paint ringFillPaint;
    private float arcStrokeWidth;
    private float ringStrokeWidth;
    private float ringRadius;
    private float dotSpacing;
    private float filledRingRadius;

    private boolean showAnimation = true;
    private int ringColor;
    private int arcStartAngle = 270;
    private int animationDuration = 750;

    /**
     * The constructors.
     */
    public BackgroundView(Context context) {
        super(context);
        // Non-null before the first layout so onDraw can pass it to drawArc; onSizeChanged
        // replaces it with the real bounds.
        arcBounds = new RectF();
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcBounds = new RectF();
        parseAttributes(context, attrs);
    }

    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcBounds = new RectF();
        parseAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BackgroundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        arcBounds = new RectF();
        parseAttributes(context, attrs);
    }

    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BackgroundView);

        float percentage = -1;
        float dotDiameterPercent = -1;
        float innerDiameterPercent = -1;
        float dotSpacingPercent = -1;
        float arcStrokePercent = -1;
        float ringStrokePercent = -1;
        try {

            // Attributes are read by position in the styleable; unset sizes default to -1 and fail
            // the positive checks below, leaving those fields at 0.
            dotDiameterPercent = a.getFloat(1, percentage);
            innerDiameterPercent = a.getFloat(0, percentage);
            dotSpacingPercent = a.getFloat(2, percentage);
            arcStrokePercent = a.getFloat(3, arcStrokePercent);
            ringStrokePercent = a.getFloat(4, -1);

            if (innerDiameterPercent > 0) {
                innerRadius = BubbleUtils.percentOfScreen(context, innerDiameterPercent) / 2;
            }

            if (dotDiameterPercent > 0) {
                dotRadius = BubbleUtils.percentOfScreen(context, dotDiameterPercent) / 2;
            }

            if (dotSpacingPercent > 0) {
                dotSpacing = BubbleUtils.percentOfScreen(context, dotSpacingPercent);
            }

            if (arcStrokePercent > 0) {
                arcStrokeWidth = BubbleUtils.percentOfScreen(context, arcStrokePercent);
            }

            if (ringStrokePercent > 0) {
                ringStrokeWidth = BubbleUtils.percentOfScreen(context, ringStrokePercent);
            }

        } finally {
            a.recycle();
        }

    }

    /**
     * Animate dots to a certain sweepAngle.
     *
     * @param sweepAngle The angle to animate to.
     */
    public void animateSweep(float sweepAngle) {
        // Every call starts again from 0 rather than from the current sweep, and the cubic Bezier
        // gives an ease-in-out curve over animationDuration milliseconds.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, sweepAngle);
        valueAnimator.setInterpolator(PathInterpolatorCompat.create(0.42f, 0.0f, 0.58f, 1.0f));
        valueAnimator.setDuration(animationDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (Float) animation.getAnimatedValue();
                // Converts percent to degrees: a target of 75 ends at 75 × 3.6 = 270°, three
                // quarters of the circle.
                BackgroundView.this.sweepAngle = animatedValue * 3.6f;
                BackgroundView.this.invalidate();
                BackgroundView.this.requestLayout();
            }
        });
        valueAnimator.start();
    }

    public void animateToPercentage() {
        animateSweep(this.animationPercentage);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The radius comes from the width alone, so the circle fits the view exactly only when the
        // view is square.
        centerX = (float) getWidth() / 2;
        centerY = (float) getHeight() / 2;
        radius = centerX;
        // Dot centers sit one dot radius inside the edge so the filled-ring dots are not clipped.
        filledRingRadius = radius - dotRadius;
        // Strokes are centered on the path, so insetting by half the stroke width keeps the ring
        // inside the view.
        ringRadius = radius - (ringStrokeWidth / 2);

        // Initialize the oval.
        arcBounds = new RectF(
                centerX - innerRadius,
                centerY - innerRadius,
                centerX + innerRadius,
                centerY + innerRadius
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the background circle.
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        // A ring color of 0, the applyStyle default, suppresses the outer ring entirely.
        if (ringColor != 0) {

            if (ringFilled) {
                // Draw dots around the perimeter of the circle.
                drawDots(canvas, ringFillPaint, filledRingRadius);
            } else {
                // Draw the ring.
                canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
            }

        }

        if (showAnimation) {

            // Draw the dots in the middle.
            drawDots(canvas, fillPaint, innerRadius);

            // Draw an arc of any angle (sweepAngle) started from the
            // startAngle (at 12 o'clock) and centered at our background circle.
            canvas.drawArc(arcBounds, arcStartAngle, sweepAngle, false, arcPaint);
        }

    }

    /**
     * Helper method to set the appropriate paint color and styles.
     */
    private void initPaints() {

        circlePaint = new Paint();
        circlePaint.setColor(normalColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Animated dots.
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Clock wise angular arc
        arcPaint = new Paint();
        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(arcStrokeWidth);

        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(ringStrokeWidth);

        ringFillPaint = new Paint();
        ringFillPaint.setColor(ringColor);
        ringFillPaint.setAntiAlias(true);
        ringFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    }

    /**
     * Draws a ring of dots around the perimeter of our circle.
     *
     * @param canvas     Canvas to draw on.
     * @param fillPaint  Fill colour of dots.
     * @param radius     Radius to draw on.
     */
    private void drawDots(Canvas canvas, Paint fillPaint, float radius) {
        // Calculate the number of dots to display.
        double circumference = 2 * Math.PI * radius;
        // Truncating means spacing is never tighter than dotSpacing; for radius 100 and spacing 10
        // the circumference of 628.3 gives 62 dots.
        int numDots = (int) (circumference / dotSpacing);
        // Reduces to 360 / numDots, here 5.81°; when the ring is shorter than one spacing, numDots
        // is 0, angle becomes infinite and only the dot at 0° is drawn.
        double angle = (float) (circumference / numDots) * 360.0 / circumference;
        for (double i = 0; i < 360; i += angle) {
            // Angle 0 is at 3 o'clock and, with the y axis pointing down, increasing angles run
            // clockwise.
            canvas.drawCircle(
                    (float) (centerX + radius * Math.cos(Math.toRadians(i))),
                    (float) (centerY + radius * Math.sin(Math.toRadians(i))),
                    dotRadius,
                    fillPaint
            );
        }
    }

    /**
     * Indexes follow the BackgroundViewStyleAttr order, with fill at index 3 and arc at index 2;
     * pressedColor falls back to normalColor, so without it a press shows no change.
     */
    public void applyStyle(int styleId) {
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(styleId, R.styleable.BackgroundViewStyleAttr);
            normalColor = a.getColor(0, 0);
            pressedColor = a.getColor(1, normalColor);
            fillColor = a.getColor(3, 0);
            arcColor = a.getColor(2, 0);
            ringColor = a.getColor(4, 0);
            ringFilled = a.getBoolean(5, false);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        // Rebuilds every Paint with the new colors and with the stroke widths read earlier by
        // parseAttributes.
        initPaints();
    }

    public void setAnimationPercentage(Float percentage) {
        this.animationPercentage = percentage;
    }

    /**
     * Built in a field initializer, which runs after the View constructor so getContext is set;
     * onDown returns true so the detector keeps tracking the gesture and can report tap-up and
     * long-press.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return performClick();
        }

        @Override
        public void onLongPress(MotionEvent e) {
            performLongClick();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    });

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double distance;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hit test against the circle rather than the view's rectangle; the pressed color
                // appears only when the view has click or long-click handling.
                distance = Math.sqrt(Math.pow((event.getX() - centerX), 2) + Math.pow((event.getY() - centerY), 2));
                if (distance <= radius) {
                    if (hasOnClickListeners() || isLongClickable()) {
                        circlePaint.setColor(pressedColor);
                        invalidate();
                    }
                    return gestureDetector.onTouchEvent(event);
                }
                // A press outside the circle is not taken, so no click follows it.
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                distance = Math.sqrt(Math.pow((event.getX() - centerX), 2) + Math.pow((event.getY() - centerY), 2));

                // A release inside the circle restores the normal color and lets the detector
                // finish the tap.
                if (distance <= radius) {
                    circlePaint.setColor(normalColor);
                    invalidate();
                    return gestureDetector.onTouchEvent(event);
                }
                break;
        }

        // A release or cancel outside the circle falls through to here, so the pressed color is
        // still cleared.
        if (circlePaint.getColor() != normalColor && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            circlePaint.setColor(normalColor);
            invalidate();
        }

        // Moves, other actions and releases outside the circle still reach the detector, so it
        // sees the end of the gesture.
        return gestureDetector.onTouchEvent(event);
    }
}
