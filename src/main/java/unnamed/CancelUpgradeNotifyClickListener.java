/*
 * Dialog button handler that cancels the status-bar notification with id 3 through the system
 * NotificationManager, using the receiver's context; the dialog and the pressed button are
 * ignored, so every button wired to it acts the same.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.sohu.inputmethod.settings.AutoUpgradeReceiver;

public class CancelUpgradeNotifyClickListener implements android.content.DialogInterface.OnClickListener {

    final AutoUpgradeReceiver receiver;

    public CancelUpgradeNotifyClickListener(AutoUpgradeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((NotificationManager) AutoUpgradeReceiver.getContext(receiver).getSystemService(
                Context.NOTIFICATION_SERVICE)).cancel(
                3);
    }

}
