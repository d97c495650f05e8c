/*
 * Keyboard view that only passes both constructor forms on to KeyboardView and adds no behaviour
 * of its own.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.util.AttributeSet;

import com.sohu.inputmethod.ui.KeyboardView;

public final class SogouKeyboardView extends KeyboardView {
	private final boolean isCompact = false;

	public SogouKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SogouKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
