package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.CandidateGridViewContainer;

public class GridToggleClickListener implements View.OnClickListener {
    final CandidateGridViewContainer container;

    public GridToggleClickListener(CandidateGridViewContainer owner) {
        container = owner;
    }

    /**
     * Page down: shows the grid's next page. The grid reports its new paging state to the container,
     * which updates the page buttons.
     */
    @Override
    public void onClick(View view) {
        CandidateGridViewContainer.getGridScrollView(container).scrollDownPage(true, false);
    }
}
