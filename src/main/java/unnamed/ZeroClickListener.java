/*
 * Click handler of a digit button in the candidate grid container. It sends the character 0 to the
 * container's input method service, with the same null and false arguments the space button uses.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.CandidateGridViewContainer;

public class ZeroClickListener implements View.OnClickListener {
    final CandidateGridViewContainer container;

    public ZeroClickListener(CandidateGridViewContainer owner) {
        container = owner;
    }

    /**
     * Sends the digit 0 to the input method.
     */
    @Override
    public void onClick(View view) {
        CandidateGridViewContainer.getService(container).onKey('0', null, false);
    }
}
