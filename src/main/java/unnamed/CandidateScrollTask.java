/*
 * Delays selecting a candidate after a touch. postScroll asks the view's gesture handler to cancel
 * its scroll, queues this task on this Handler after delay, and records the touch position. run
 * selects the candidate at startY when it fires, and cancelScroll removes a queued run and reports
 * whether one was pending.
 */
package unnamed;

import android.os.Handler;

import com.evrovan.inputmethod.mi.VerticalCandidateView;

public class CandidateScrollTask extends Handler implements Runnable {
    final VerticalCandidateView candidateView;
    private int startX;
    private int startY;
    private boolean pending;
    
    public CandidateScrollTask(VerticalCandidateView candidateViewIn) {
        pending = false;
        candidateView = candidateViewIn;
    }
    
    public int getStartX() {
        return startX;
    }
    
    public void postScroll(long delay, int posX, int posY) {
        VerticalCandidateView.getGestureHandler(candidateView).cancelScroll();
        postDelayed(this, delay);
        pending = true;
        startX = posX;
        startY = posY;
    }
    
    public int getStartY() {
        return startY;
    }
    
    public boolean cancelScroll() {
        boolean scrollCancelled = false;
        if (pending) {
            pending = false;
            removeCallbacks(this);
            scrollCancelled = true;
        }
        return scrollCancelled;
    }
    
    @Override
    public void run() {
        // A negative coordinate marks the start as invalid. Only startY chooses the index; startX
        // is used only in this check.
        if (startX >= 0 && startY >= 0) {
            VerticalCandidateView.selectIndexFor(candidateView, startY);
        }
        
        pending = false;
    }
}
