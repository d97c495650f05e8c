/*
 * A row view that draws a grey horizontal line of the set stroke width, with a radio drawable at
 * the right whose checked state setChecked switches. Its height follows the thicker of the stroke
 * and the mark.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One row of a stroke-width list: a horizontal line as thick as the stroke width, and a radio
 * mark at the right that shows whether the row is the selected one.
 */
public class LineView extends View {

	private static final int[] CHECKED = { android.R.attr.state_checked };
	/**
	 * An empty state set leaves the mark without the checked state.
	 */
	private static final int[] UNCHECKED = {};

	private Paint paint;
	private Drawable mark;
	private int strokeWidth = 1;

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF808080);
		mark = context.getResources().getDrawable(android.R.drawable.btn_radio);
		mark.setState(UNCHECKED);
	}

	public void setStrokeWidth(int width) {
		strokeWidth = width;
		paint.setStrokeWidth(width);
		// Only the stroke's thickness can change the row's height, so a layout pass is asked for.
		requestLayout();
	}

	public void setChecked(boolean checked) {
		mark.setState(checked ? CHECKED : UNCHECKED);
		invalidate();
	}

	/**
	 * As tall as the stroke or the mark, whichever is taller.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: a stroke of 8, a mark 32 high and padding of 4 at top and bottom give 32 + 8 =
		// 40.
		int height = Math.max(strokeWidth, mark.getIntrinsicHeight()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int markWidth = mark.getIntrinsicWidth();
		int markHeight = mark.getIntrinsicHeight();
		int right = getWidth() - getPaddingRight();
		int top = (getHeight() - markHeight) / 2;
		mark.setBounds(right - markWidth, top, right, top + markHeight);
		mark.draw(canvas);
		// The line keeps half a mark's width clear at each end.
		int gap = markWidth / 2;
		float y = getHeight() / 2f;
		// Example: width 300, padding 10 on each side and a mark 32 wide: the mark spans 258 to
		// 290, the gap is 16, and the line runs from 26 to 242.
		canvas.drawLine(getPaddingLeft() + gap, y, right - markWidth - gap, y, paint);
	}
}
