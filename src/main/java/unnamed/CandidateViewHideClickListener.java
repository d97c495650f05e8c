/*
 * Click handler for the candidate view's close button: it keeps its container and, on each click,
 * asks the container's service to hide the window with flags 0.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.CandidateViewContainer;

public class CandidateViewHideClickListener implements View.OnClickListener {
    final CandidateViewContainer container;

    public CandidateViewHideClickListener(CandidateViewContainer owner) {
        container = owner;
    }

    /**
     * The close button hides the input method's window.
     */
    @Override
    public void onClick(View view) {
        CandidateViewContainer.getService(container).requestHideSelf(0);
    }
}
