/*
 * Click handler for the handwriting button of the floating function panel. It does one service
 * lookup, then key feedback, the input switch, clearing of the selected index and closing of the
 * panel, in that order.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.FunctionViewContainer;
import com.evrovan.inputmethod.mi.SogouIME;

public class FunctionSwitchHandwritingClickListener implements View.OnClickListener {
    final FunctionViewContainer container;

    public FunctionSwitchHandwritingClickListener(FunctionViewContainer owner) {
        container = owner;
    }

    /**
     * Switches to handwriting (input type 4, keyboard 1) and closes the floating panel.
     */
    @Override
    public void onClick(View view) {
        SogouIME service = FunctionViewContainer.getService(container);
        service.playKeyFeedback(0);
        service.handleLatinKey(4, 1);
        service.resetSelectedIndex();
        service.dismissFloatFunctionWindow();
    }
}
