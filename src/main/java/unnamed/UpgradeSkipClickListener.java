/*
 * Dialog button handler that only records the current time as the last upgrade reminder and
 * commits the settings; unlike UpgradeLaterClickListener it does not trigger an automatic upgrade.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.AutoUpgradeReceiver;
import com.sohu.inputmethod.settings.SettingManager;

public class UpgradeSkipClickListener implements android.content.DialogInterface.OnClickListener {

    final AutoUpgradeReceiver receiver;

    public UpgradeSkipClickListener(AutoUpgradeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingManager.getInstance(AutoUpgradeReceiver.getContext(receiver)).setLastUpgradeRemindTime(System.currentTimeMillis());
        SettingManager.getInstance(AutoUpgradeReceiver.getContext(receiver)).commit();
    }

}
