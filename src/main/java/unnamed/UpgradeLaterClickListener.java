/*
 * Dialog button handler for postponing: it triggers the receiver's automatic upgrade with true,
 * then records the current time as the last upgrade reminder and commits the settings.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.AutoUpgradeReceiver;
import com.sohu.inputmethod.settings.SettingManager;

public class UpgradeLaterClickListener implements android.content.DialogInterface.OnClickListener {

    final AutoUpgradeReceiver receiver;

    public UpgradeLaterClickListener(AutoUpgradeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AutoUpgradeReceiver.triggerAutoUpgrade(receiver, true);
        SettingManager.getInstance(AutoUpgradeReceiver.getContext(receiver)).setLastUpgradeRemindTime(System.currentTimeMillis());
        SettingManager.getInstance(AutoUpgradeReceiver.getContext(receiver)).commit();
    }

}
