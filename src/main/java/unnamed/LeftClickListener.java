package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.CandidateGridViewContainer;

public class LeftClickListener implements View.OnClickListener {
    final CandidateGridViewContainer container;

    public LeftClickListener(CandidateGridViewContainer owner) {
        container = owner;
    }

    /**
     * Scrolls the tab column back by one page.
     */
    @Override
    public void onClick(View view) {
        CandidateGridViewContainer.getTabScrollView(container).scrollByPage(true, false);
    }
}
