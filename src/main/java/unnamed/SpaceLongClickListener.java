/*
 * Long-press handler of the candidate grid's space button. The repeating happens in the
 * container's main handler, which gets message 0 with the space character as arg1 and the pressed
 * view as obj.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import com.evrovan.inputmethod.mi.CandidateGridViewContainer;

public class SpaceLongClickListener implements View.OnLongClickListener {
    final CandidateGridViewContainer container;

    public SpaceLongClickListener(CandidateGridViewContainer owner) {
        container = owner;
    }

    /**
     * Holding space keeps typing spaces: the container's handler sends the space key every 50 ms
     * until the button is released.
     */
    @Override
    public boolean onLongClick(View view) {
        Handler handler = CandidateGridViewContainer.getMainHandler(container);
        handler.sendMessage(handler.obtainMessage(0, ' ', 0, view));
        // Consumed, so the click listener does not send one more key on release.
        return true;
    }
}
