package pl.brarerix.mojeing.views.bubble;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import pl.brarerix.mojeing.R;

/**
 * Description layout containing two customized fonts fields split into two fields.
 * Additionally specification of maximum width given in percentage of device screen
 * can be give in layout file. By setting max width of the field line wrapping is
 * applied for given text value.
 * If given text contains newline at some place that part will be placed as first two lines.
 */
public class DescriptionLayout extends RelativeLayout {

	CustomTextView line1;
	CustomTextView line2;
	private float maxWidth;

	public DescriptionLayout(Context context) {
		super(context);
	}

	public DescriptionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public DescriptionLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	@TargetApi(21)
	public DescriptionLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		applyAttributes(context, attrs);
	}

	/**
	 * The layout is inflated first so line1 and line2 exist. Attribute indices are positional: 0
	 * is the font, 1 the text size, 5 and 6 the line widths. The -1 defaults mean "unset", and
	 * only positive values apply. The current typeface style is kept when the font is swapped.
	 */
	private void applyAttributes(Context context, AttributeSet attrs) {
		inflate(context, R.layout.description_layout, this);

		line1 = (CustomTextView) findViewById(R.id.line1);
		line2 = (CustomTextView) findViewById(R.id.line2);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViews);
		try {
			int font = a.getInt(0, 1);
			float fieldsSize = a.getFloat(1, -1.0f);
			float firstTextLineMaxWidth = a.getFloat(5, -1.0f);
			float secondTextLineMaxWidth = a.getFloat(6, -1.0f);

			if (line1.getTypeface() != null) {
				int textStyle = line1.getTypeface().getStyle();
				line1.setTypeface(line1.loadTypeface(font), textStyle);
			} else {
				line1.setTypeface(line1.loadTypeface(font));
			}

			if (line2.getTypeface() != null) {
				int textStyle = line2.getTypeface().getStyle();
				line2.setTypeface(line2.loadTypeface(font), textStyle);
			} else {
				line2.setTypeface(line2.loadTypeface(font));
			}
			if(fieldsSize > 0){
				float textSize = BubbleUtils.percentOfScreen(context, fieldsSize);
				line1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				line2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			// Only the first line's width sets maxWidth. If neither this nor setLinesMaxWidth sets
			// it, setText blanks both lines.
			if(firstTextLineMaxWidth > 0){
				maxWidth = BubbleUtils.percentOfScreen(context, firstTextLineMaxWidth);
				line1.setMaxWidth(Math.round(maxWidth));
			}
			if(secondTextLineMaxWidth > 0){
				float mw2 = BubbleUtils.percentOfScreen(context, secondTextLineMaxWidth);
				line2.setMaxWidth(Math.round(mw2));
			}

			a.recycle();
			a = context.obtainStyledAttributes(attrs, R.styleable.DescriptionLayout);

			// 0 means no margin. Any other value is a screen percentage.
			float mTop = a.getFloat(0, 0.0f);
			if(mTop != 0.0f){
				mTop = BubbleUtils.percentOfScreen(context, mTop);
				line2.setCalculatedMarginTop(mTop);
			}

		} finally {
			a.recycle();
		}

	}

	/**
	 * Sets text on line fields depending on line max width and possible newlines.
	 * If whole string is longer than line max width is applied on two fields
	 * if not first line contains whole text and second is set to empty and hidden.
	 *
	 * @param text text value to set
	 */
	public void setText(String text) {
		// text must not be null.
		if(maxWidth == 0) {
			line1.setText("");
			line2.setText("");
			line2.setVisibility(View.GONE);
		} else {
			int newLinePos = text.indexOf(BubbleUtils.NEW_LINE);
			int length = text.length();
			// breakText gives how many characters fit in maxWidth. For "Main account" with 6
			// fitting, charAt(6) is not a space, so the split falls back to the last space: "Main"
			// and "account".
			int breakPoint = line1.getPaint().breakText(text, 0, length, true, maxWidth, null);
			if(breakPoint < newLinePos || newLinePos == -1) {
				if(breakPoint == length){
					line1.setText(text);
					line2.setText("");
					line2.setVisibility(View.GONE);
				} else if(breakPoint < length){
					char endMark = text.charAt(breakPoint);
					if(endMark == ' ' || endMark == '\n'){
						line1.setText(text.substring(0, breakPoint));
						line2.setText(text.substring(breakPoint, length).trim());
						line2.setVisibility(View.VISIBLE);
					} else {
						int last = text.substring(0, breakPoint).lastIndexOf(" ");
						// With no space to break at, the whole text stays on line1 and that line's
						// own max width wraps it.
						if(last == -1){
							line1.setText(text);
							line2.setText("");
							line2.setVisibility(View.GONE);
						} else {
							line1.setText(text.substring(0, last));
							line2.setText(text.substring(last, length).trim());
							line2.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				line1.setText(text.substring(0, newLinePos));
				line2.setText(text.substring(newLinePos, length).trim());
				line2.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sets text color on both text fields of description
	 */
	public void setTextColor(int textColor) {
		line1.setTextColor(textColor);
		line2.setTextColor(textColor);
	}

	/**
	 * Sets line max width for lines in percent value from device screen length.
	 *
	 * @param percentWidth1 width in percentage of first text field
	 * @param percentWidth2 width in percentage of second text field
	 */
	public void setLinesMaxWidth(float percentWidth1, float percentWidth2) {
		// The rounded width is stored in maxWidth so setText breaks at the same width line1
		// enforces. Non-positive values leave a line unchanged.
		if(percentWidth1 > 0) {
			int roundedWidth = Math.round(BubbleUtils.percentOfScreen(getContext(), percentWidth1));
			maxWidth = roundedWidth;
			line1.setMaxWidth(roundedWidth);
		}
		if(percentWidth2 > 0) {
			float mw2 = BubbleUtils.percentOfScreen(getContext(), percentWidth2);
			line2.setMaxWidth(Math.round(mw2));
		}
	}

	/**
	 * Sets same line max width for both lines in percent value from device screen length.
	 *
	 * @param percentWidth width in percentage
	 */
	public void setLinesMaxWidth(float percentWidth) {
		if(percentWidth > 0) {
			int roundedWidth = Math.round(BubbleUtils.percentOfScreen(getContext(), percentWidth));
			maxWidth = roundedWidth;
			line1.setMaxWidth(roundedWidth);
			line2.setMaxWidth(roundedWidth);
		}
	}



}
