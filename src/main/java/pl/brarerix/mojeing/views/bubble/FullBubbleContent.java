/*
 * Binds and styles bubbles that show an icon text, a balance and a two-line description over a
 * background view. bindViews inflates one of two layout pairs into stubs and looks up the views.
 * applyStyle and bindData then use those views, so bindViews has to run first. updateBubble
 * compares the old and new models field by field and sets only what changed, on top of the shared
 * checks in updateCommon.
 */
package pl.brarerix.mojeing.views.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import pl.brarerix.mojeing.R;

public class FullBubbleContent extends BubbleContent {

	@Override
	void bindViews(BubbleModel.BubbleType bubbleType, View rootView) {
		ViewStub bubbleBackgroundStub = (ViewStub) rootView.findViewById(R.id.bubble_background);
		ViewStub textGroupStub = (ViewStub) rootView.findViewById(R.id.bubble_texts_group);

		// BIG_STROKE gets the big layouts; the factory also routes SMALL_ALL_FIELDS here, and it
		// gets the small all-fields layouts.
		if (bubbleType == BubbleModel.BubbleType.BIG_STROKE) {
			bubbleBackgroundStub.setLayoutResource(R.layout.big_bubble_background);
			textGroupStub.setLayoutResource(R.layout.big_bubble_content);
		} else {
			bubbleBackgroundStub.setLayoutResource(R.layout.small_bubble_background);
			textGroupStub.setLayoutResource(R.layout.small_bubble_content_all_fields);
		}

		// Making a stub visible inflates its layout, which is why the view lookups come after
		// this.
		bubbleBackgroundStub.setVisibility(View.VISIBLE);
		textGroupStub.setVisibility(View.VISIBLE);

		iconText = (TextView) rootView.findViewById(R.id.icon);
		balanceText = (TextView) rootView.findViewById(R.id.balance);
		descriptionLayout = (DescriptionLayout) rootView.findViewById(R.id.description);
		background = (BackgroundView) rootView.findViewById(R.id.background);
	}

	@Override
	public void applyStyle(Context context, BubbleModel.BubbleSkin bubbleSkin) throws Exception {
		int styleResId;
		int backgroundStyleResId;
		TypedArray styledAttributes = null;
		int balanceTextColor;
		int descTextColor;
		int iconTextColor;

		try {
			// The skin's style holds two references: index 0 points to a background style and
			// index 1 to a text style. resolveResourceId throws if either is missing, and the
			// finally block recycles whichever array is still held.
			styleResId = bubbleSkin.getStyleResId();

			// BubbleViewStyle
			styledAttributes = context.obtainStyledAttributes(styleResId, R.styleable.BubbleViewStyleAttr);
			backgroundStyleResId = resolveResourceId(0, styledAttributes);
			styleResId = resolveResourceId(1, styledAttributes);
			styledAttributes.recycle();

			// text styles
			styledAttributes = context.obtainStyledAttributes(styleResId, R.styleable.BubbleTextsStyleAttr);
			// Each colour defaults to 0 when the text style lacks it.
			iconTextColor = styledAttributes.getColor(2, 0);
			balanceTextColor = styledAttributes.getColor(1, 0);
			descTextColor = styledAttributes.getColor(0, 0);

		} finally {
			if (styledAttributes != null) { styledAttributes.recycle(); }
		}

		// Colours are applied only after every lookup has succeeded, so a failed style leaves the
		// previous look in place.
		iconText.setTextColor(iconTextColor);
		balanceText.setTextColor(balanceTextColor);
		descriptionLayout.setTextColor(descTextColor);

		background.applyStyle(backgroundStyleResId);
	}

	@Override
	void bindData(BubbleModel bubbleModel) {
		// The icon text is computed from getAmount, which is why updateBubble compares amounts to
		// decide when to recompute it.
		String icon = BubbleUtils.hexToString(bubbleModel.getAmount());
		iconText.setText(icon);

		balanceText.setText(BubbleUtils.createAmountSpan(bubbleModel.getHeaderText(), bubbleModel.getSubText()));
		String description = bubbleModel.getDescription();
		descriptionLayout.setText(description != null ? description : "");

		background.setShowAnimation(bubbleModel.getShowAnimation());
		// A missing percentage is set as 0.
		Float percentage = bubbleModel.animationPercentage;
		background.setAnimationPercentage(percentage != null ? percentage.floatValue() : 0);
		bindClickListeners(bubbleModel);
	}

	@Override
	public boolean updateBubble(Context context, BubbleModel oldData, BubbleModel newData) throws Exception {
		boolean updated = false;
		// Listeners are always rebound from the new model without comparing, and this does not
		// count as an update.
		bindClickListeners(newData);

		// Runs before the field checks. A skin change reapplies the whole style, including the
		// text colours.
		boolean commonUpdated = updateCommon(context, oldData, newData);

		// bubble specific
		if (!BubbleUtils.equalsNullSafe(oldData.getSubText(), newData.getSubText()) || !BubbleUtils.equalsNullSafe(oldData.getHeaderText(), newData.getHeaderText()))
		{
			// A change to either the header or the subtext rebuilds the whole balance span.
			balanceText.setText(BubbleUtils.createAmountSpan(newData.getHeaderText(), newData.getSubText()));
			updated = true;
		}

		if (!BubbleUtils.equalsNullSafe(oldData.getAmount(), newData.getAmount()))
		{
			String icon = BubbleUtils.hexToString(newData.getAmount());
			iconText.setText(icon);
			updated = true;
		}

		if (!BubbleUtils.equalsNullSafe(oldData.getDescription(), newData.getDescription()))
		{
			descriptionLayout.setText(newData.getDescription() != null ? newData.getDescription() : "");
			updated = true;
		}

		// Only common changes redraw the background explicitly; the text setters above handle
		// redrawing their own views.
		if (commonUpdated) {
			// force redraw
			background.invalidate();
		}
		// Reports whether anything changed, whether common or specific to this bubble.
		return commonUpdated || updated;
	}
}
