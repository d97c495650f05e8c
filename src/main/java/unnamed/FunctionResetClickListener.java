/*
 * Click handler for the floating panel's settings button: it plays key feedback, clears the
 * service's selected index, closes the floating window, then launches the settings activity from
 * the service.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.evrovan.inputmethod.mi.FunctionViewContainer;
import com.evrovan.inputmethod.mi.SogouIME;
import com.evrovan.inputmethod.mi.SogouIMESettings;

public class FunctionResetClickListener implements View.OnClickListener {
    final FunctionViewContainer container;

    public FunctionResetClickListener(FunctionViewContainer owner) {
        container = owner;
    }

    /**
     * The settings button closes the floating panel and opens the settings screen.
     */
    @Override
    public void onClick(View view) {
        SogouIME service = FunctionViewContainer.getService(container);
        service.playKeyFeedback(0);
        // The selection is cleared before the panel closes, the same order that the panel's input
        // switch buttons use.
        service.resetSelectedIndex();
        service.dismissFloatFunctionWindow();
        // Started from the service, which is not an Activity, so it needs a new task.
        Intent intent = new Intent(service, SogouIMESettings.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.startActivity(intent);
    }
}
