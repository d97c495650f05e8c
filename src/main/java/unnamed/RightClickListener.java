/*
 * Click handler of a button in the candidate grid container. Each click pages the container's tab
 * scroll view down by one page, reaching it through the container's static accessor.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.CandidateGridViewContainer;

public class RightClickListener implements View.OnClickListener {
    final CandidateGridViewContainer container;

    public RightClickListener(CandidateGridViewContainer owner) {
        container = owner;
    }

    /**
     * Scrolls the tab column forward by one page.
     */
    @Override
    public void onClick(View view) {
        CandidateGridViewContainer.getTabScrollView(container).scrollDownPage(true, false);
    }
}
