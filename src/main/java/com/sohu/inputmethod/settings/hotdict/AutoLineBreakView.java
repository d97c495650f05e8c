/*
 * Lays out children left to right and wraps to a new row when the next child would reach the
 * available width. onMeasure computes each child's left, top, right and bottom into a
 * LineBreakParams stored per child in childRects, and onLayout places each child from those stored
 * values, so measure must run before layout for a child to be positioned.
 */
package com.sohu.inputmethod.settings.hotdict;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import unnamed.LineBreakParams;

public class AutoLineBreakView extends RelativeLayout {


	private Map childRects = new HashMap();
	private int verticalSpacing = 15;
	private int horizontalSpacing = 15;

	public AutoLineBreakView(final Context context, final int verticalSpacing, final int horizontalSpacing) {
		super(context);
		this.verticalSpacing = verticalSpacing;
		this.horizontalSpacing = horizontalSpacing;
	}


	/**
	 * Recursively sums the measured widths plus horizontalSpacing of the position children before
	 * index childNum; for example, position 2 at childNum 5 gives width(3) + width(4) + 2 *
	 * spacing.
	 */
	public int computeChildX(final int position, final int childNum) {
		int prev = 0;
		if (position > 0) {
			prev += computeChildX(position - 1, childNum - 1)
					+ getChildAt(childNum - 1).getMeasuredWidth()
					+ horizontalSpacing;
		}

		return prev;
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final LineBreakParams rect = (LineBreakParams) childRects.get(child);
			if (rect != null) {
				// The stored fields are used as left, top, right and bottom.
				child.layout(rect.widthValue, rect.heightValue, rect.spacingValue, rect.lineCount);
			}
		}
	}


	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int count = getChildCount();

		// 当前行第一个子控件的下标
		int lineStart = 0;
		int curBottom = 0;
		int curHeight = 0;
		for (int i = 0; i < count; i++) {
			final LineBreakParams lbr = new LineBreakParams(this, null);
			final View child = getChildAt(i);
			int x = computeChildX(i - lineStart, i);
			int curWidthValue = child.getMeasuredWidth() + x;
			// A child wraps only when it is not already first in its row, so a child wider than
			// the row is still placed alone. On a wrap, the top moves down by this child's height
			// plus verticalSpacing.
			if (curWidthValue >= width && i > lineStart) {
				// 超出宽度则换到下一行
				curWidthValue = 0 + child.getMeasuredWidth();
				curHeight = getChildAt(i).getMeasuredHeight() + verticalSpacing + curHeight;
				x = 0;
				lineStart = i;
			}
			curBottom = child.getMeasuredHeight() + curHeight;
			lbr.widthValue = x;
			lbr.heightValue = curHeight;
			lbr.spacingValue = curWidthValue;
			lbr.lineCount = curBottom;
			childRects.put(child, lbr);
		}
		// The height is the bottom of the last child, or zero when there are no children.
		setMeasuredDimension(width, curBottom);

	}

}
