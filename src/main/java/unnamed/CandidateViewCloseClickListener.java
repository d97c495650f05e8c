package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.CandidateViewContainer;

public class CandidateViewCloseClickListener implements View.OnClickListener {
    final CandidateViewContainer container;

    public CandidateViewCloseClickListener(CandidateViewContainer owner) {
        container = owner;
    }

    /**
     * The logo closes the candidate bar. The input method shows it again when input starts.
     */
    @Override
    public void onClick(View view) {
        CandidateViewContainer.getService(container).setCandidatesViewShown(false);
    }
}
