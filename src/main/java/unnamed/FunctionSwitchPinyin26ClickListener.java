/*
 * Click handler for the 26-key pinyin button of the floating panel: after key feedback it switches
 * input through the service, then clears the selected index and dismisses the panel.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.FunctionViewContainer;
import com.evrovan.inputmethod.mi.SogouIME;

public class FunctionSwitchPinyin26ClickListener implements View.OnClickListener {
    final FunctionViewContainer container;

    public FunctionSwitchPinyin26ClickListener(FunctionViewContainer owner) {
        container = owner;
    }

    /**
     * Switches to 26-key pinyin (input type 2, keyboard 2) and closes the floating panel.
     */
    @Override
    public void onClick(View view) {
        SogouIME service = FunctionViewContainer.getService(container);
        service.playKeyFeedback(0);
        // Same input type as the 9-key button; only the keyboard number differs.
        service.handleLatinKey(2, 2);
        service.resetSelectedIndex();
        service.dismissFloatFunctionWindow();
    }
}
