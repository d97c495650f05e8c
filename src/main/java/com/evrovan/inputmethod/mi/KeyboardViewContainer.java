/*
 * A FrameLayout that runs one optional listener at the start of every measure pass, then measures
 * its children as a FrameLayout does.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The input view's root (layout keyboard_view_container): it holds the keyboard view
 * (R.id.keyboardView) and the voice view (R.id.voice_view), one shown at a time.
 */
public class KeyboardViewContainer extends FrameLayout {

	/**
	 * Stays null until setOnMeasureListener is called.
	 */
	private KeyboardViewContainer$OnMeasureListener onMeasureListener;

	public KeyboardViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(KeyboardViewContainer$OnMeasureListener listener) {
		onMeasureListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (onMeasureListener != null) {
			// Runs before super.onMeasure, so anything the listener changes in the children is
			// measured in this same pass.
			onMeasureListener.onBeforeMeasure();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
