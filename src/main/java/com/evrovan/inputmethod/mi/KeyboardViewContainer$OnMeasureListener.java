/*
 * Hook a KeyboardViewContainer calls at the start of each measure pass, before any child is
 * measured.
 */
package com.evrovan.inputmethod.mi;

/**
 * Callback registered on a KeyboardViewContainer through setOnMeasureListener; called before the
 * container measures itself.
 */
public abstract interface KeyboardViewContainer$OnMeasureListener {

	abstract void onBeforeMeasure();

}
