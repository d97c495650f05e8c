/*
 * Watches drawing on the gesture overlay for the editor. Starting a stroke enables the save
 * button. Finishing one stores the overlay's gesture on the activity as the current gesture and
 * logs the centre of its bounding box. Movement and cancel events are ignored.
 */
package unnamed;

import android.util.Log;
import android.view.MotionEvent;

import com.sohu.inputmethod.gesture.GestureOverlayView;
import com.sohu.inputmethod.gesture.GestureOverlayView$OnGestureListener;
import com.sohu.inputmethod.settings.GestureEditActivity;

public class GestureEditGestureListener implements GestureOverlayView$OnGestureListener{

    private final GestureEditActivity activity;

    private GestureEditGestureListener(GestureEditActivity gestureeditactivity)
    {
        activity = gestureeditactivity;
    }

    // The second argument is not used
    public GestureEditGestureListener(GestureEditActivity gestureeditactivity, GestureEditSaveListener saveListener)
    {
        this(gestureeditactivity);
    }

    @Override
    public void onGestureStarted(GestureOverlayView mOverlayView, MotionEvent event) {
        GestureEditActivity.getSaveButton(activity).setEnabled(true);
    }

    @Override
    public void onGesture(GestureOverlayView mOverlayView, MotionEvent event) {
    }

    @Override
    public void onGestureEnded(GestureOverlayView mOverlayView, MotionEvent event) {
        // The stored gesture is replaced after each finished stroke by whatever the overlay holds
        // at that moment.
        GestureEditActivity.setCurrentGesture(activity, mOverlayView.getGesture());
        Log.d("GestureEditActivity", (new StringBuilder())
                .append("rectf1,centerX=")
                .append(GestureEditActivity.getCurrentGesture(activity).getBoundingBox().centerX())
                .append("&y=")
                .append(GestureEditActivity.getCurrentGesture(activity).getBoundingBox().centerY()).toString());
    }

    /**
     * A cancelled stroke neither disables the save button nor clears the stored gesture.
     */
    @Override
    public void onGestureCancelled(GestureOverlayView mOverlayView, MotionEvent event) {
    }
}
