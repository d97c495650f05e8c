package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.CandidateGridViewContainer;

public class GridPeriodClickListener implements View.OnClickListener {
    final CandidateGridViewContainer container;

    public GridPeriodClickListener(CandidateGridViewContainer owner) {
        container = owner;
    }

    /**
     * Sends the period to the input method.
     */
    @Override
    public void onClick(View view) {
        CandidateGridViewContainer.getService(container).onKey('.', null, false);
    }
}
