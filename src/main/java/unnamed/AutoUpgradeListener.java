/*
 * Turns the result code of an automatic dictionary upgrade into follow-up work on the receiver.
 * Codes 1 and 4 post empty messages 8 and 0 to the receiver's handler, code 30 triggers nothing,
 * and every other code falls through to a retry alarm set through SettingManager with 1.0.
 */
package unnamed;

import com.sohu.inputmethod.settings.AutoUpgradeReceiver;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class AutoUpgradeListener implements UpgradeDictionary.upgradeListener {

    final AutoUpgradeReceiver receiver;

    public AutoUpgradeListener(AutoUpgradeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onUpgradeFinished(int result) {
        AutoUpgradeReceiver.logMessage(" autoUpgrade onUpgradeFinished :::: result = " + result);
        if (result == 1) {
            AutoUpgradeReceiver.getHandler(receiver).sendEmptyMessage(8);
        } else if (result == 4) {
            AutoUpgradeReceiver.getHandler(receiver).sendEmptyMessage(
                    0);
        } else if (result != 30) {
            // Any other result schedules another automatic attempt
            AutoUpgradeReceiver.logMessage(" set a alarm for try to auto upgrade dict again ");
            SettingManager.getInstance(AutoUpgradeReceiver.getContext(receiver)).setAutoUpgradeRetryAlarm(1.0);
        }
    }

    /**
     * Only flags the receiver as having a notification pending; the info object passed in is never
     * read.
     */
    @Override
    public void onUpgradeInfo(DictUpgradeResult info) {
        AutoUpgradeReceiver.setPendingNotify(receiver, true);
    }

}
