/*
 * Click handler for the candidate view's more button: from its container it reaches the service,
 * then the service's candidate container, and sets that to expanded.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.CandidateViewContainer;
import com.evrovan.inputmethod.mi.SogouIME;

public class CandidateViewResetClickListener implements View.OnClickListener {
    final CandidateViewContainer container;

    public CandidateViewResetClickListener(CandidateViewContainer owner) {
        container = owner;
    }

    /**
     * The more button, shown while input is going on, expands the candidate area into the grid of
     * all candidates; the grid's back button and a pick collapse it again.
     */
    @Override
    public void onClick(View view) {
        // Both lookups go through static accessors; a second click just sets the same expanded
        // state again.
        SogouIME.getCandidateContainer(CandidateViewContainer.getService(container)).setExpanded(true);
    }
}
