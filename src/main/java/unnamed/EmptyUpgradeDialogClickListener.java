/*
 * Dialog button handler with an empty onClick for the upgrade receiver; a press changes no
 * receiver state and cancels no notification.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.AutoUpgradeReceiver;

public class EmptyUpgradeDialogClickListener implements android.content.DialogInterface.OnClickListener {

    final AutoUpgradeReceiver receiver;

    public EmptyUpgradeDialogClickListener(AutoUpgradeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
