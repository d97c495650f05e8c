/*
 * Callback contract for a gesture window: told when a gesture starts and ends on a
 * GestureOverlayView, and asked to recognize collected points with a gesture, returning a boolean.
 */
package com.evrovan.inputmethod.mi;

import android.view.MotionEvent;

import com.sohu.inputmethod.gesture.Gesture;
import com.sohu.inputmethod.gesture.GestureOverlayView;

public abstract interface GestureWindow$GestureActionListener {

	abstract void onGestureStart(GestureOverlayView paramGestureOverlayView, MotionEvent paramMotionEvent);

	abstract boolean onGestureRecognize(short[] paramArrayOfShort, Gesture paramGesture);

	abstract void onGestureEnd(GestureOverlayView paramGestureOverlayView, MotionEvent paramMotionEvent);

}
