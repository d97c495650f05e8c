/*
 * Hands a finished gesture to the gesture window: the strokes are loaded into the window's points
 * first, and those points then go with the overlay's gesture to the window's action listener.
 */
package unnamed;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;

import com.evrovan.inputmethod.mi.GestureWindow;

/**
 * A gesture drawn on the gesture window's overlay is done (the overlay waited the release time
 * for more strokes): its strokes are packed into the window's points and handed with the gesture
 * to the window's action listener.
 */
public class GestureWindowPerformedListener implements GestureOverlayView.OnGesturePerformedListener {

    private final GestureWindow window;

    public GestureWindowPerformedListener(GestureWindow window) {
        this.window = window;
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        GestureWindow.loadPoints(window, gesture.getStrokes());
        // The cast needs the input method's overlay subclass and throws ClassCastException for any
        // other overlay; the overlay's getGesture is sent, not the gesture argument.
        GestureWindow.getActionListener(window).onGestureRecognize(GestureWindow.getPoints(window),
                ((com.sohu.inputmethod.gesture.GestureOverlayView) overlay).getGesture());
    }
}
