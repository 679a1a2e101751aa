/*
 * Places one big bubble at the left edge and the other bubbles on a circle around its centre, in
 * slots 45 degrees apart. In landscape, a vertical drag rotates the small bubbles along that
 * circle when there are exactly three of them. setBubbles builds the views in this order:
 * setDimensions measures sizes on the first call, setBigBubbleCenter may move the centre down, and
 * addBubbles places the small bubbles. onInterceptTouchEvent claims the drag, onTouchEvent turns
 * the drag distance into an angle for rotateBubbles, and snapBubbles runs on release.
 * updateBubbles rebinds data in place while counts and types still match; otherwise it rebuilds.
 */
package pl.brarerix.mojeing.views.bubble;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.brarerix.mojeing.R;

public class Cylinder extends FrameLayout {

    /**
     * Centre of the big bubble and of the orbit. setBigBubbleCenter sets it, so it must run before
     * any orbit position is computed.
     */
    private float  centerX;
    private float  centerY;
    /**
     * Orbit radius for small-bubble centres, worked out in setDimensions.
     */
    private float  radius;

    /**
     * Orbit length. onTouchEvent uses it so that a drag of one pixel moves a bubble one pixel
     * along the arc.
     */
    private double circumference;

    /**
     * Half the small bubble size. It is subtracted from a centre to get a view's top-left corner
     * and added back to recover the centre.
     */
    private float  bubbleRadius;
    /**
     * Extra top margin for the big bubble when setBigBubbleCenter moves the centre down. It is
     * reset to 0 on each reload.
     */
    private float  topOffset;
    private float  bigBubbleSize;

    /**
     * x of the orbit points at leftAngle and rightAngle. rotateBubbles compares rotated x values
     * against them to decide when rotation must stop.
     */
    private float  startX;
    private float  endX;
    /**
     * Set when rotation reached an end. blockedUp rejects upward drags (negative deltaY) and
     * blockedDown rejects downward ones; both are cleared on every touch down.
     */
    private boolean blockedUp;
    private boolean blockedDown;

    private float  lastTouchY;
    private float  downTouchY;
    /**
     * touchSlop stays 0 unless the view was built with the data constructor, in which case any
     * move past the down point is intercepted.
     */
    private int    touchSlop;

    /**
     * Index 0 of both lists is the big bubble; the rest sit on the orbit. The two lists can differ
     * in size after a bubble fails to build or update, and updateBubbles treats that as a reason
     * to rebuild.
     */
    private List<BubbleModel> bubbleData = Collections.emptyList();
    private List<Bubble> bubbles = Collections.emptyList();

    /**
     * Slot index 0 to 7 times angleStep gives 0 to 315 degrees. Because y grows downward, 0
     * degrees is right of the centre, 90 is below and 270 is above. startAngle and endAngle are
     * the first small bubble's angle in the two end layouts.
     */
    private int   angleStep = 45;
    private float startAngle = 270f;
    private float endAngle = 315f;
    private float rightAngle = 45f;
    private float leftAngle = 270f;

    /**
     * Number of small bubbles needed before dragging rotates or snaps anything.
     */
    private int fullSize = 3;

    /**
     * True from each setBubbles call until the next layout pass. While it is true, drags and snaps
     * are ignored because the view positions are not laid out yet.
     */
    private boolean layoutPending = false;

    public Cylinder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Cylinder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Cylinder(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads the touch slop and builds bubbles. Clipping is turned off so
     * that bubbles moved past the bounds still draw.
     */
    public Cylinder(Context context, List<BubbleModel> data) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        setBubbles(context, data, false);
        setClipChildren(false);
    }

    private void setBubbles(final Context context, List<BubbleModel> bubblesData, boolean reload) {
        layoutPending = true;
        // One-shot listener that removes itself on the first layout pass after this call. The
        // version check exists because removeOnGlobalLayoutListener is only available from API 16.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutPending = false;

                if (Build.VERSION.SDK_INT >= 16) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // A reload drops the old views and the big-bubble shift but keeps the sizes measured on
        // the first call.
        if (reload) {
            removeAllViews();
            topOffset = 0;
        } else {
            setDimensions(context);
        }
        // Null or empty data leaves no bubbles: each list is emptied only if it has entries, and
        // nothing is added.
        if (bubblesData == null || bubblesData.size() == 0) {
            if (!bubbleData.isEmpty()) {
                bubbleData.clear();
            }
            if (!bubbles.isEmpty()) {
                bubbles.clear();
            }
            return;
        }
        // bubbleData must hold the new list before setBigBubbleCenter runs, because that method
        // reads its size.
        bubbleData = bubblesData;
        bubbles = new ArrayList<Bubble>(bubblesData.size());

        setBigBubbleCenter(bigBubbleSize);
        addSingleBubble(context, bubbleData.get(0));
        addBubbles(context, bubbleData);
        setBlocked(false, false);

    }

    /**
     * Reads three fraction dimens as screen-relative sizes: content width, big bubble and small
     * bubble. radius reduces to contentSize - bigBubbleSize/2 - smallSize/2, so a small bubble at
     * 0 degrees ends at the content edge. Example: content 1000, big 400 and small 200 give radius
     * 100 + (600 - 200 + 200) = 700 and a circumference of about 4398.
     */
    private void setDimensions(Context context) {
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.content_percentage_width, outValue, false);
        float contentSize = BubbleUtils.percentOfScreen(context, outValue.getFloat());

        getResources().getValue(R.dimen.bb_percentage_width, outValue, false);
        bigBubbleSize = BubbleUtils.percentOfScreen(context, outValue.getFloat());

        getResources().getValue(R.dimen.sb_percentage_width, outValue, false);
        float smallSize = BubbleUtils.percentOfScreen(context, outValue.getFloat());
        bubbleRadius = smallSize / 2;

        float smallBubblesSize = contentSize - bigBubbleSize;
        radius = smallSize / 2 + (smallBubblesSize - smallSize + bigBubbleSize / 2);
        circumference = 2 * Math.PI * radius;
    }

    private void addBubbles(Context context, List<BubbleModel> bds) {
        // There is one small bubble fewer than there are models, because index 0 is the big
        // bubble.
        int angleIndex = getAngleIndex(bds.size() - 1);
        // Reads centerX, so setBigBubbleCenter has to run first.
        updateEdgeX();
        for (int i = 1; i < bds.size(); i++) {
            try {
                BubbleModel item = bds.get(i);
                final Bubble bubble = new Bubble(context, item);
                // Slot centre on the orbit; for example, slot 7 is 315 degrees, up and to the
                // right of the centre.
                float x = (float) (centerX + radius * Math.cos(Math.toRadians(angleStep * angleIndex)));
                float y = (float) (centerY + radius * Math.sin(Math.toRadians(angleStep * angleIndex)));

                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The margins put the top-left corner one bubbleRadius up and left of the slot
                // centre, so the view centres on the slot.
                layoutParams.setMargins((int) (x - bubbleRadius), (int) ((int) y - bubbleRadius), 0, 0);
                bubble.setLayoutParams(layoutParams);
                addView(bubble);
                bubbles.add(bubble);
                // The fill animation is started one second after the bubble is added.
                if (item.showAnimation) {
                    bubble.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bubble.getBackgroundView().animateToPercentage();
                        }
                    }, 1000);
                }
                // Slot 7 wraps to 0, so three bubbles starting at slot 7 take 315, 0 and 45
                // degrees. A bubble that throws is skipped and does not use up a slot.
                angleIndex = angleIndex >= 7 ? 0 : angleIndex + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * leftAngle is straight above the centre, so startX equals centerX.
     */
    private void updateEdgeX() {
        startX = (float) (centerX + radius * Math.cos(Math.toRadians(leftAngle)));
        endX = (float) (centerX + radius * Math.cos(Math.toRadians(rightAngle)));
    }

    /**
     * smallBubbleCount is the number of small bubbles, and the result is the starting slot. One bubble starts at
     * 45 degrees in portrait and 0 in landscape. Two start at 0 in portrait and 315 in landscape.
     * Three or four start at 315. Any other count starts at 0.
     */
    private int getAngleIndex(int smallBubbleCount) {
        int angleIndex = 0;
        if (smallBubbleCount == 1) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                angleIndex = 1;
            } else {
                angleIndex = 0;
            }
        }
        else if (smallBubbleCount == 2) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                angleIndex = 7;
            } else {
                angleIndex = 0;
            }
        }
        else if (smallBubbleCount == 3) {
            angleIndex = 7;
        }
        else if (smallBubbleCount == 4) {
            angleIndex = 7;
        }
        return angleIndex;
    }

    /**
     * The big bubble sits at the left edge, pushed down by topOffset. If building it fails, the
     * error is logged and the orbit bubbles are still added, so bubbles ends up one shorter than
     * bubbleData.
     */
    private void addSingleBubble(Context context, BubbleModel bubbleModel) {
        try {
            final Bubble bubble = new Bubble(context, bubbleModel);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, (int) topOffset, 0, 0);
            bubble.setLayoutParams(layoutParams);
            addView(bubble);
            bubbles.add(bubble);
            if (bubbleModel.showAnimation) {
                bubble.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bubble.getBackgroundView().animateToPercentage();
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the starting slot would lie above the view, the centre moves down by the overshoot plus
     * one small radius. Example: centre 150 and radius 400 at slot 7 give y = 150 - 282.8 =
     * -132.8, so centreY becomes 332.8 and topOffset becomes 182.8. Only the starting slot is
     * checked. topOffset is reset on reload, so it stays 0 when no shift is needed.
     */
    private void setBigBubbleCenter(float bigBubbleSize) {
        // Starting again from the unshifted centre on each call keeps shifts from adding up across
        // reloads.
        centerX = centerY = bigBubbleSize / 2;
        // Uses the same slot rule as addBubbles, so the point tested is the first small bubble's
        // slot.
        int angleIndex = getAngleIndex(bubbleData.size() - 1);

        float y = (float) (centerY + radius * Math.sin(Math.toRadians(angleIndex * angleStep)));
        if (y < 0) {
            centerY = centerY + Math.abs(y) + bubbleRadius;
            topOffset = centerY - (bigBubbleSize / 2);
        }
    }

    public void updateBubbles(Context context, List<BubbleModel> data) {
        // A size mismatch between models and views, null data or a new count forces a full
        // rebuild.
        if (bubbleData.size() != bubbles.size() || (data == null || bubbleData.size() != data.size())) {
            setBubbles(context, data, true);
            return;
        }

        // If the count is the same but any position changed type, the bubbles are also rebuilt
        // instead of updated in place.
        if (layoutChanged(data)) {
                setBubbles(context, data, true);
        } else {
            int index = 0;
            // Each view is updated from its old and new model. A view whose update throws is
            // removed, and index is not advanced, so the next model pairs with the view that moved
            // into that slot.
            for (BubbleModel updatedModel : data) {
                final Bubble bubble = bubbles.get(index);
                boolean updated;
                try {
                    // Bubbles removed below shift this list, not the old models.
                    updated = bubble.updateBubble(bubbleData.get(index + bubbleData.size() - bubbles.size()), updatedModel);
                } catch (Exception e) {
                    e.printStackTrace();
                    removeView(bubble);
                    bubbles.remove(bubble);
                    continue;
                }
                // The fill animation replays only if something changed and the new model asks for
                // animation.
                if (updated && updatedModel.showAnimation) {
                    bubble.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bubble.getBackgroundView().animateToPercentage();
                        }
                    }, 1000);
                }
                index++;
            }
            // The new list becomes the basis for the next comparison. If a view was dropped,
            // bubbles is now shorter and the next call rebuilds.
            bubbleData = data;
        }
    }

    /**
     * Assumes data is the same size as bubbleData, which updateBubbles checks first. Returns true
     * as soon as any position has a different type.
     */
    private boolean layoutChanged(List<BubbleModel> data) {
        boolean layoutChanged = false;
        int index = 0;
        for (BubbleModel updatedModel : data) {
            if (updatedModel.getType() != bubbleData.get(index).getType()) {
                layoutChanged = true;
                break;
            } else {
                index++;
            }
        }
        return layoutChanged;
    }

    /**
     * Rebuilds only when the current list holds two to four models, meaning one big bubble plus
     * one to three small ones; otherwise the data is ignored.
     */
    public void refreshBubbles(List<BubbleModel> data) {
        if(bubbleData.size() < 2 || bubbleData.size() > 4) {
            return;
        }
        setBubbles(getContext(), data, true);
    }

    private void setBlocked(boolean blockUp, boolean blockDown) {
        blockedUp = blockUp;
        blockedDown = blockDown;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Delta from the previous event; onInterceptTouchEvent seeds lastTouchY.
                float deltaY = event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // The block is cleared before rotating, and rotateBubbles sets it again if an end
                // is still reached. The angle equals deltaY / radius radians, so the arc travelled
                // matches the drag: radius 700 and a 70 px drag give 0.1 rad, about 5.7 degrees.
                if (!layoutPending && deltaY != 0f && (!blockedUp || !(deltaY < 0)) && (!blockedDown || !(deltaY > 0)) && bubbles.size() - 1 == fullSize) {
                    setBlocked(false, false);
                    rotateBubbles((float) Math.toRadians(deltaY * 360.0 / circumference));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel snaps the small bubbles to the nearer of the two end layouts.
                if (bubbles.size() - 1 == fullSize) {
                    snapBubbles();
                }
                break;
        }

        // Consumes every event so that the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Rotates the small bubbles by angle radians about the centre, in landscape only. Positive
     * angles turn clockwise on screen because y grows downward.
     */
    private void rotateBubbles(float angle) {

        int smallBubbleCount = bubbles.size() - 1;
        // for only works on four bubbles layout
        if (smallBubbleCount == fullSize) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Tries the move on the first small bubble first. If it would reach or pass the
                // top (x at or left of startX), the layout locks at 270, 315 and 0 degrees and
                // upward drags are blocked.
                Bubble bubble = bubbles.get(1);
                float oldX = bubble.getX() + bubbleRadius;
                float oldY = bubble.getY() + bubbleRadius;

                float x = (float) ((oldX - centerX) * Math.cos(angle) - (oldY - centerY) * Math.sin(angle) + centerX);

                float angleValue = 0;
                if (x <= startX) {
                    angleValue = startAngle;
                    setBlocked(true, false);
                }
                // Then tries the last small bubble. If its x would reach endX, the layout locks at
                // 315, 0 and 45 degrees and downward drags are blocked. If both checks trip, this
                // one wins and only blockedDown stays set.
                bubble = bubbles.get(fullSize);

                oldX = bubble.getX() + bubbleRadius;
                oldY = bubble.getY() + bubbleRadius;

                x = (float) ((oldX - centerX) * Math.cos(angle) - (oldY - centerY) * Math.sin(angle) + centerX);

                if (x <= endX) {
                    angleValue = endAngle;
                    setBlocked(false, true);
                }

                for (int i = 1; i < bubbles.size(); i++) {
                    float newX, newY;
                    bubble = bubbles.get(i);

                    float fromAngleX = bubble.getX() + bubbleRadius;
                    float fromAngleY = bubble.getY() + bubbleRadius;

                    // When locked, the bubbles go to consecutive fixed slots instead of being
                    // rotated, so they stop exactly at the end position.
                    if (blockedUp || blockedDown) {
                        newX = (float) (centerX + radius * Math.cos(Math.toRadians(angleValue)));
                        newY = (float) (centerY + radius * Math.sin(Math.toRadians(angleValue)));
                        angleValue += angleStep;
                    } else {
                        // Standard 2D rotation of the bubble centre about (centerX, centerY).
                        newX = (float) ((fromAngleX - centerX) * Math.cos(angle) - (fromAngleY - centerY) * Math.sin(angle) + centerX);
                        newY = (float) ((fromAngleX - centerX) * Math.sin(angle) + (fromAngleY - centerY) * Math.cos(angle) + centerY);
                    }
                    // setX and setY move the view by translation, and the margins set at build
                    // time stay as they were.
                    bubble.setX(newX - bubbleRadius);
                    bubble.setY(newY - bubbleRadius);
                }
            }
        }
    }

    /**
     * Lets children receive taps, but takes over a gesture once the finger moves more than
     * touchSlop vertically from the down point. From then on, moves go to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean shouldIntercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Keeping lastTouchY current here makes the first delta in onTouchEvent small
                // instead of measured from the down point.
                lastTouchY = event.getY();
                if(Math.abs(event.getY() - downTouchY) > touchSlop) {
                    shouldIntercept = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downTouchY = event.getY();
                lastTouchY = event.getY();

                // Each new gesture starts unblocked.
                setBlocked(false, false);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                shouldIntercept = false;
                break;
        }

        return shouldIntercept;
    }

    /**
     * Puts the small bubbles into the end layout whose slot the last small bubble is closer to: 0
     * degrees gives 270, 315 and 0, and 45 degrees gives 315, 0 and 45. Example: a last bubble at
     * 20 degrees is about 0.35 r from slot 0 and 0.43 r from slot 45, so the first layout wins.
     */
    private void snapBubbles() {
        if (layoutPending) {
            return;
        }


        Bubble lastBubble = bubbles.get(bubbles.size() - 1);

        float xLast = lastBubble.getX() + bubbleRadius;
        float yLast = lastBubble.getY() + bubbleRadius;

        float firstX = (float) (centerX + radius * Math.cos(Math.toRadians(0))) ;
        float firstY = (float) (centerY + radius * Math.sin(Math.toRadians(0))) ;

        float secondX = (float) (centerX + radius * Math.cos(Math.toRadians(45))) ;
        float secondY = (float) (centerY + radius * Math.sin(Math.toRadians(45))) ;

        // Calculates the distance between the last visible bubble and first or second bubble. The nearest one should bring to his position.
        double distanceFromFirst = Math.abs(Math.sqrt(Math.pow(xLast - firstX, 2) + Math.pow(yLast - firstY, 2)));
        double distanceFromSecond = Math.abs(Math.sqrt(Math.pow(xLast - secondX, 2) + Math.pow(yLast - secondY, 2)));

        // Equal distances choose endAngle.
        float angle = distanceFromFirst < distanceFromSecond ? startAngle : endAngle;

        // Starts at 1, so the big bubble never moves.
        for (int i = 1; i < bubbles.size(); i++) {
            Bubble bubble = bubbles.get(i);

            float x = (float) (centerX + radius * Math.cos(Math.toRadians(angle))) ;
            float y = (float) (centerY + radius * Math.sin(Math.toRadians(angle))) ;

            angle += angleStep;

            bubble.setX(x - bubbleRadius);
            bubble.setY(y - bubbleRadius);
        }
    }
}
