package unnamed;

import android.os.Handler;

import com.evrovan.inputmethod.mi.HorizontalCandidateView;

/**
 * Moves the candidate view's selection to a touched item after a delay. position is the page the
 * touch happened on and target the item's index in that page.
 */
public class HorizontalCandidateScroller extends Handler implements Runnable {
    final HorizontalCandidateView candidateView;
    private int position;
    private int target;
    private boolean pending;

    public HorizontalCandidateScroller(HorizontalCandidateView candidateViewIn) {
        pending = false;
        candidateView = candidateViewIn;
    }

    /**
     * A selection still waiting is replaced, so only the latest touch is applied.
     */
    public void scheduleScroll(long delay, int page, int item) {
        cancelScheduled();
        position = page;
        target = item;
        postDelayed(this, delay);
        pending = true;
    }

    /**
     * True only if a selection was still waiting and got removed. Position and target are kept.
     */
    public boolean cancelScheduled() {
        boolean cancelled = false;
        if (pending) {
            pending = false;
            removeCallbacks(this);
            cancelled = true;
        }
        return cancelled;
    }

    public int getPosition() {
        return position;
    }

    public int getTarget() {
        return target;
    }

    @Override
    public void run() {
        HorizontalCandidateView.refreshSelection(candidateView, target);
        pending = false;
    }
}
