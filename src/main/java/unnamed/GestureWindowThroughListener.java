package unnamed;

import android.view.MotionEvent;

import com.evrovan.inputmethod.mi.GestureWindow;
import com.sohu.inputmethod.gesture.GestureOverlayView;
import com.sohu.inputmethod.gesture.GestureOverlayView$OnGestureListener;

/**
 * The touch events that pass through the gesture window's overlay go to the window's action
 * listener (onGestureStart); the last one, an up ending a tap or the cancel sent once the stroke
 * is taken as a gesture, also ends it (onGestureEnd).
 */
public class GestureWindowThroughListener implements GestureOverlayView$OnGestureListener {

    private final GestureWindow window;

    public GestureWindowThroughListener(GestureWindow window) {
        this.window = window;
    }

    @Override
    public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
        GestureWindow.getActionListener(window).onGestureStart(overlay, event);
    }

    @Override
    public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        GestureWindow.getActionListener(window).onGestureStart(overlay, event);
    }

    @Override
    public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
        GestureWindow.getActionListener(window).onGestureStart(overlay, event);
        GestureWindow.getActionListener(window).onGestureEnd(overlay, event);
    }

    @Override
    public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        GestureWindow.getActionListener(window).onGestureStart(overlay, event);
        GestureWindow.getActionListener(window).onGestureEnd(overlay, event);
    }
}
