/*
 * Click handler for the grid container's delete button: each click sends one delete key through
 * the container's service, with no repeat.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.CandidateGridViewContainer;

public class DeleteClickListener implements View.OnClickListener {
    final CandidateGridViewContainer container;

    public DeleteClickListener(CandidateGridViewContainer owner) {
        container = owner;
    }

    /**
     * Sends the delete key (-5) to the input method, as the keyboard's delete key does.
     */
    @Override
    public void onClick(View view) {
        // null and false are the same remaining onKey arguments that the repeat handler passes.
        CandidateGridViewContainer.getService(container).onKey(-5, null, false);
    }
}
