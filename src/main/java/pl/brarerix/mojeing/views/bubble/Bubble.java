package pl.brarerix.mojeing.views.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import pl.brarerix.mojeing.R;

/**
 * The top level bubble view. Its content is handled by a {@link BubbleContent}
 * chosen by the type of the bound {@link BubbleModel}.
 */
public class Bubble extends FrameLayout {

    private float bubbleWidth;
    /**
     * Null until bind runs; getBackgroundView and updateBubble need it.
     */
    BubbleContent controller;

    public Bubble(Context context) {
        super(context);
    }

    public Bubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public Bubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    /**
     * The constructor.
     */
    public Bubble(Context context, BubbleModel model) throws Exception {
        super(context);
        // The width percentage depends on the model's type and is read before binding.
        bubbleWidth = BubbleUtils.percentOfScreen(context, getWidthPercent(model));
        bind(model);
    }

    public BackgroundView getBackgroundView() {
        return controller.getBackgroundView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only a positive width is forced exactly. Any other value, such as the 0 left by the
        // Context-only constructor, leaves the parent's spec.
        if (bubbleWidth > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) bubbleWidth, MeasureSpec.EXACTLY);
        }

        // The width spec is used for both dimensions.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Bubble);

        float percentage = -1;
        try {
            percentage = a.getFloat(0, percentage);

            bubbleWidth = BubbleUtils.percentOfScreen(context, percentage);

        } finally {
            a.recycle();
        }
    }

    /**
     * Order matters: the controller must exist before inflateView calls bindViews, and the views
     * must exist before style and data are applied.
     */
    public void bind(BubbleModel model) throws Exception {
        // get the content handler for the bubble type.
        controller = BubbleContentFactory.create(model.getType());

        // now lets inflate the view.
        inflateView(model);

        // set the style
        controller.applyStyle(getContext(), model.getSkin());

        // the above 3 created the entire bubble. now bind the data
        controller.bindData(model);
    }

    private void inflateView(BubbleModel model) {
        // Inflates into this bubble, so v is this view.
        View v = inflate(getContext(), R.layout.bubble, this);
        controller.bindViews(model.getType(), v);
    }

    private float getWidthPercent(BubbleModel model) {
        TypedValue out = new TypedValue();
        if (BubbleUtils.isBigType(model.getType())) {
            // getFloat reads the raw value as a float, so these dimens must be stored as floats.
            getResources().getValue(R.dimen.bb_percentage_width, out, false);
        } else {
            getResources().getValue(R.dimen.sb_percentage_width, out, false);
        }
        return out.getFloat();
    }

    /**
     * Returns whatever the controller's updateBubble reports for the two models.
     */
    public boolean updateBubble(BubbleModel oldModel, BubbleModel newModel) throws Exception {
        return controller.updateBubble(getContext(), oldModel, newModel);
    }
}
