/*
 * A delayed message 0, carrying the candidate index in arg1, drives the timer. schedule posts it
 * after the system long-press timeout, cancel removes it, and handleMessage acts when it arrives.
 * On firing it marks the touch consumed and calls the popup's showOrDismiss(0) before asking the
 * listener. The selection is cleared and the view redrawn only when the listener reports a match.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.ViewConfiguration;

import com.evrovan.inputmethod.mi.CandidateCloudView;

/**
 * Long-press timer of CandidateCloudView. A press on the cloud candidate starts it; when it fires,
 * the candidate goes to the listener as a long press (matchesSuffix) and the release that follows
 * commits nothing.
 */
public class userExperienceOn extends Handler {
    final CandidateCloudView view;

    public userExperienceOn(CandidateCloudView view) {
        this.view = view;
    }

    /**
     * index is the hit index of the pressed candidate. A timer already running is replaced.
     */
    public void schedule(int index) {
        cancel();
        sendMessageDelayed(obtainMessage(0, index, 0), ViewConfiguration.getLongPressTimeout());
    }

    public void cancel() {
        removeMessages(0);
    }

    @Override
    public void handleMessage(Message msg) {
        CandidateCloudView.setTouchConsumed(view, true);
        CandidateCloudView.getPopup(view).showOrDismiss(0);
        if (CandidateCloudView.getViewListener(view) != null
                && CandidateCloudView.getViewListener(view).matchesSuffix(msg.arg1, CandidateCloudView.getText(view))) {
            CandidateCloudView.setHasSelection(view, false);
            view.redraw();
        }
    }
}
