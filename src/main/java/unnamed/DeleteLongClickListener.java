/*
 * Long-press handler for the grid container's delete button: it sends no key itself but starts the
 * container handler's repeat loop with key -5 and this view.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import com.evrovan.inputmethod.mi.CandidateGridViewContainer;

public class DeleteLongClickListener implements View.OnLongClickListener {
    final CandidateGridViewContainer container;

    public DeleteLongClickListener(CandidateGridViewContainer owner) {
        container = owner;
    }

    /**
     * Holding delete keeps deleting: the container's handler sends the delete key (-5) every 50 ms
     * until the button is released.
     */
    @Override
    public boolean onLongClick(View view) {
        Handler handler = CandidateGridViewContainer.getMainHandler(container);
        // Sent without delay, so the first delete comes at once; the view in obj lets the handler
        // see the release.
        handler.sendMessage(handler.obtainMessage(0, -5, 0, view));
        // Consumed, so the click listener does not send one more key on release.
        return true;
    }
}
