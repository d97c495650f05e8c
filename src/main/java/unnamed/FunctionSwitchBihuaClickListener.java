/*
 * Click handler for the stroke button of the floating function panel. It reaches the service
 * through its container once, then runs key feedback, the input switch, the selection reset and
 * the panel close, in that order.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.FunctionViewContainer;
import com.evrovan.inputmethod.mi.SogouIME;

public class FunctionSwitchBihuaClickListener implements View.OnClickListener {
    final FunctionViewContainer container;

    public FunctionSwitchBihuaClickListener(FunctionViewContainer owner) {
        container = owner;
    }

    /**
     * Switches to stroke (bihua) (input type 3, keyboard 1) and closes the floating panel.
     */
    @Override
    public void onClick(View view) {
        SogouIME service = FunctionViewContainer.getService(container);
        service.playKeyFeedback(0);
        service.handleLatinKey(3, 1);
        service.resetSelectedIndex();
        service.dismissFloatFunctionWindow();
    }
}
