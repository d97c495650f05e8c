/*
 * A View that draws a single line of text, centred both ways, over its background. It sizes itself
 * to that text plus padding, and never goes below the suggested minimum (minWidth or the
 * background's).
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A button drawn as its background image with one line of text centred on it. The text size is
 * in pixels.
 */
public class ImageTextButton extends View {

	private String text = "";
	private Paint paint;

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		// Starts at 16 sp converted to pixels for this display; setTextSize later takes pixels
		// directly.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics()));
	}

	public void setText(String text) {
		this.text = text;
		// Layout is asked for too, since the measured width follows the text.
		requestLayout();
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
		requestLayout();
	}

	/**
	 * Wraps the text plus the padding, and is never smaller than the background image.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Example: text 40.2 px wide with 8 px of padding on each side gives 41 + 16 = 57, which
		// is raised to the suggested minimum width if that is larger.
		int width = (int) Math.ceil(paint.measureText(text)) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(
				resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float x = getWidth() / 2f;
		// The baseline is placed so the glyph box is centred: with height 48, ascent -15 and
		// descent 4, y is (48 + 15 - 4) / 2 = 29.5, and the text spans 14.5 to 33.5 around the
		// centre 24.
		float y = (getHeight() - fm.ascent - fm.descent) / 2f;
		canvas.drawText(text, x, y, paint);
	}
}
