/*
 * Deferred long-press action for the candidate scroll view. When the delay runs out, it commits
 * the touch selection on the scroll view's candidate view, but only if the scroll view still
 * allows a long press and still has a candidate view.
 */
package unnamed;

import com.evrovan.inputmethod.mi.HorizontalScrollView;

/**
 * The scroll view's long-press check: posted on ACTION_DOWN with the long-press timeout and
 * removed once the finger moves past touch slop.
 */
public class DeferredScrollRunnable implements Runnable {
    final HorizontalScrollView scrollView;

    public DeferredScrollRunnable(HorizontalScrollView scrollViewIn) {
        scrollView = scrollViewIn;
    }

    @Override
    public void run() {
        // Both conditions are checked when the delay elapses, so a press that ended or a view that
        // is gone skips the long press.
        if (HorizontalScrollView.isAllowLongPress(scrollView) && HorizontalScrollView.getCandidateViewOf(scrollView) != null) {
            HorizontalScrollView.getCandidateViewOf(scrollView).commitTouchSelection();
        }
    }
}
