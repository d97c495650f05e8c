package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.CandidateGridViewContainer;
import com.evrovan.inputmethod.mi.SogouIME;

public class BackClickListener implements View.OnClickListener {
    final CandidateGridViewContainer container;

    public BackClickListener(CandidateGridViewContainer owner) {
        container = owner;
    }

    /**
     * Leaves the grid: the candidate area collapses back to the candidate bar and the keyboard.
     */
    @Override
    public void onClick(View view) {
        SogouIME.getCandidateContainer(CandidateGridViewContainer.getService(container)).setExpanded(false);
    }
}
