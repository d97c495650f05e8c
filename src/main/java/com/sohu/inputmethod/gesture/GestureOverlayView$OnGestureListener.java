package com.sohu.inputmethod.gesture;

import android.view.MotionEvent;

/**
 * Told of the touch events of a stroke on a GestureOverlayView, as the framework's
 * android.gesture.GestureOverlayView.OnGestureListener is: its start (down), each move, its end
 * (up) and its cancel.
 */
public interface GestureOverlayView$OnGestureListener {

    void onGestureStarted(GestureOverlayView overlay, MotionEvent event);

    void onGesture(GestureOverlayView overlay, MotionEvent event);

    void onGestureEnded(GestureOverlayView overlay, MotionEvent event);

    void onGestureCancelled(GestureOverlayView overlay, MotionEvent event);
}
