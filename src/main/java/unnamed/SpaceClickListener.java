/*
 * Click handler of the candidate grid's space button. It reaches the input method service through
 * the container's static accessor and sends the space character with null and false.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.CandidateGridViewContainer;

public class SpaceClickListener implements View.OnClickListener {
    final CandidateGridViewContainer container;

    public SpaceClickListener(CandidateGridViewContainer owner) {
        container = owner;
    }

    /**
     * Sends the space key to the input method, as the keyboard's space key does.
     */
    @Override
    public void onClick(View view) {
        CandidateGridViewContainer.getService(container).onKey(' ', null, false);
    }
}
