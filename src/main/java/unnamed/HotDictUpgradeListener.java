/*
 * Receives the hot-dictionary upgrade result, records when it finished, and turns the result code
 * into a message for the receiver's handler.
 */
package unnamed;

import com.sohu.inputmethod.settings.AutoUpgradeReceiver;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class HotDictUpgradeListener implements UpgradeDictionary.upgradeListener
{
	final AutoUpgradeReceiver receiver;
	/**
	 * When false, result codes other than 1, 4 and 30 post nothing.
	 */
	final boolean notify;
	
	public HotDictUpgradeListener(AutoUpgradeReceiver autoupgradereceiver, boolean flag)
	{
		super();
		receiver = autoupgradereceiver;
		notify = flag;
	}
	
	@Override
	public void onUpgradeFinished(int i)
	{
		AutoUpgradeReceiver.logMessage((new StringBuilder(" upgradeHotDictInStatusBar onUpgradeFinished :::: result = ")).append(i).toString());
		// The finish time is saved for every result, before the code is checked.
		SettingManager.getInstance(AutoUpgradeReceiver.getContext(receiver)).setLastHotDictUpgradeTime(System.currentTimeMillis());
		// Result 1 posts 8 and 4 posts 0; any other code, for example 7, posts 5 only if notify is
		// set, and 30 never posts.
		if (i == 1) {
			AutoUpgradeReceiver.getHandler(receiver).sendEmptyMessage(8);
		} else if (i == 4) {
			AutoUpgradeReceiver.getHandler(receiver).sendEmptyMessage(0);
		} else if (i != 30 && notify) {
			AutoUpgradeReceiver.getHandler(receiver).sendEmptyMessage(5);
		}
	}

	@Override
	public void onUpgradeInfo(DictUpgradeResult dictupgraderesult)
	{
	}
}
