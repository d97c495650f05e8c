/*
 * Handles the page-up button of the candidate grid by forwarding each tap to the container's grid
 * scroll view.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.CandidateGridViewContainer;

public class PageUpClickListener implements View.OnClickListener {
    /**
     * The owning container; its scroll view is reached through a static accessor on each tap
     * rather than stored here.
     */
    final CandidateGridViewContainer container;

    public PageUpClickListener(CandidateGridViewContainer owner) {
        container = owner;
    }

    /**
     * Shows the grid's previous page. The grid reports its new paging state to the container, which
     * updates the page buttons.
     */
    @Override
    public void onClick(View view) {
        CandidateGridViewContainer.getGridScrollView(container).scrollByPage(true, false);
    }
}
