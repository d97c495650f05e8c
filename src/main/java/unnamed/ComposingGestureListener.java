/*
 * Turns drags and flings on the composing view into horizontal scrolling, but only once the text
 * is wider than the visible width. A drag moves the scroll position at once. A fling only sets a
 * clamped target and a speed, then invalidates so that the view's drawing moves toward the target.
 * Position, target and speed all live on the view.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evrovan.inputmethod.mi.ComposingView;

/**
 * Lets the finger move composing text that is wider than the view. A drag may pull the text past
 * its ends; the view springs it back on release. A fling throws it, within range.
 */
public class ComposingGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ComposingView view;

    public ComposingGestureListener(ComposingView composingView) {
        view = composingView;
    }

    /**
     * Text that fits the visible width (fixedWidth in cloud mode) does not move.
     */
    private boolean isScrollable() {
        int visibleWidth = ComposingView.isViewCloudLimited(view) ? ComposingView.getFixedWidth(view) : view.getWidth();
        return ComposingView.getTotalWidth(view) > visibleWidth;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!isScrollable()) {
            return false;
        }
        // distanceX is the last position minus the new one, so a finger moving 15 px left from
        // scroll 40 gives 55; there is no clamp, which lets the drag overshoot.
        int x = view.getScrollX() + (int) distanceX;
        // The target follows the finger, so onDraw does not animate against it.
        ComposingView.setTargetScrollX(view, x);
        view.scrollTo(x, view.getScrollY());
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!isScrollable()) {
            return false;
        }
        // Travels a quarter of a second's worth of the velocity, kept in range, at velocity / 60
        // px per frame. For example, -1200 px/s from scroll 0 aims at 300 at 20 px per frame.
        int target = ComposingView.clampScrollOf(view, view.getScrollX() - (int) (velocityX / 4));
        // At 30 px/s, 30 / 60 is 0, so the floor of 1 keeps a slow fling moving.
        ComposingView.setScrollSpeed(view, Math.max(1, (int) Math.abs(velocityX) / 60));
        ComposingView.setTargetScrollX(view, target);
        view.invalidate();
        // Consumed, so the view's own release handling does not snap over the fling.
        return true;
    }
}
