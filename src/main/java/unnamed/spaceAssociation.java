/*
 * Only onFling is overridden; other gestures keep SimpleOnGestureListener's defaults, which return
 * false. The flag is fixed at construction, so an instance either always or never takes a fling,
 * whatever its velocity.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evrovan.inputmethod.mi.CandidateCloudView;

/**
 * Gesture listener of CandidateCloudView. A fling across the cloud bar is a swipe, not a tap:
 * when consumeFling is set the view takes it, which cancels the long press and the preview, and
 * the release commits nothing.
 */
public class spaceAssociation extends GestureDetector.SimpleOnGestureListener {
    final CandidateCloudView view;
    private final boolean consumeFling;

    public spaceAssociation(CandidateCloudView view, boolean consumeFling) {
        this.view = view;
        this.consumeFling = consumeFling;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return consumeFling;
    }
}
