/*
 * Dialog button handler that, when a type-5 request is queued in the background service, stores it
 * and its SoftwareUpgradeController on the receiver, cancels that controller and dismisses its
 * notification. Nothing new is queued, and with no type-5 request the click has no effect.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;

public class UpgradeRetryClickListener implements android.content.DialogInterface.OnClickListener {

    final AutoUpgradeReceiver receiver;

    public UpgradeRetryClickListener(AutoUpgradeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (BackgroundService.getInstance(AutoUpgradeReceiver.getContext(receiver)).indexOfType(
                5) != -1) {
            AutoUpgradeReceiver.setRequest(receiver, BackgroundService.getInstance(AutoUpgradeReceiver.getContext(receiver)).findByType(
                    5));
            if (AutoUpgradeReceiver.getRequest(receiver) != null) {
                // The work process must be a SoftwareUpgradeController, or this cast throws
                // ClassCastException.
                AutoUpgradeReceiver.setPendingTask(receiver, (SoftwareUpgradeController) AutoUpgradeReceiver.getRequest(receiver).getWorkProcess());
                if (AutoUpgradeReceiver.getPendingTask(receiver) != null) {
                    AutoUpgradeReceiver.getPendingTask(receiver).cancel();
                    AutoUpgradeReceiver.getPendingTask(receiver).dismissNotification();
                }
            }
        }
    }

}
