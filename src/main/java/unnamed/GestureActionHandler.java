/*
 * Gesture-window callbacks. A gesture start is re-sent as a touch to the IME's window. A
 * recognized gesture runs a function when its top prediction scores above 1.0, and recognition
 * always returns false. A gesture end either clears the overlay or cancels pending presses,
 * previews and keyboard input.
 */
package unnamed;

import android.gesture.Prediction;
import android.view.MotionEvent;

import com.evrovan.inputmethod.mi.GestureWindow$GestureActionListener;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.gesture.Gesture;
import com.sohu.inputmethod.gesture.GestureOverlayView;

import java.util.ArrayList;

public class GestureActionHandler implements GestureWindow$GestureActionListener {

    final SogouIME ime;

    public GestureActionHandler(SogouIME ime) {
        this.ime = ime;
    }

    @Override
    public void onGestureStart(GestureOverlayView overlay, MotionEvent event) {
        int[] windowLoc = new int[2];
        int[] gestureLoc = new int[2];
        overlay.getLocationOnScreen(gestureLoc);
        SogouIME.getCandidateContainer(ime).getLocationOnScreen(windowLoc);

        // The copy is moved and dispatched, so the event given to this callback keeps its own
        // coordinates.
        MotionEvent cloneEvent = MotionEvent.obtain(event);
        // Coordinates are shifted from the overlay into the candidate container's frame. The x
        // shift is the on-screen horizontal offset between the two views; the y shift is the
        // vertical offset, or 0 in landscape. Example: with the overlay at y 800, the container at
        // y 700 and portrait mode, a touch at (50, 20) becomes (50, 120).
        int moveY = KeyboardTypeSettings.isLandscapeModeOf(SogouIME.getImeStatusInfo(ime)) ? 0 : gestureLoc[1] - windowLoc[1];
        cloneEvent.setLocation(event.getX() + gestureLoc[0] - windowLoc[0], event.getY() + moveY);
        ime.getWindow().getWindow().superDispatchTouchEvent(cloneEvent);
    }

    @Override
    public boolean onGestureRecognize(short[] grid, Gesture gesture) {
        ArrayList candidates = SogouIME.getSuggestionHolder(ime).recognize(gesture);
        if (candidates.size() > 0) {
            String bestCandidate = ((Prediction) candidates.get(0)).name;
            // Only the first prediction is checked, and a score of 1.0 or less does nothing. The
            // first gesture stored under that prediction's name supplies the action id.
            if (((Prediction) candidates.get(0)).score > 1.0D) {
                ArrayList bestGestures = SogouIME.getSuggestionHolder(ime).getGestures(bestCandidate);
                Gesture bestGesture = (Gesture) bestGestures.get(0);
                ime.performFunction(bestGesture.getActionId());
            }
        }
        return false;
    }

    @Override
    public void onGestureEnd(GestureOverlayView overlay, MotionEvent event) {
        // ACTION_UP only clears the overlay. Any other ending action resets the candidate press
        // state, cancels the preview and cancels keyboard input.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            overlay.clear(false);
        } else {
            SogouIME.getVerticalCandidates(ime).resetPressState();
            SogouIME.getPopupHelper(ime).cancelPreview();
            SogouIME.getKeyboardView(ime).cancelInput();
        }
    }
}
