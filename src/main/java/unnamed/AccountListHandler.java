/*
 * Drives the account settings screen from numbered messages. Message 5 switches the screen to the
 * signed-in layout. Message 4 asks the user to confirm a passport change. Message 6 puts back the
 * signed-out layout and wipes account-linked settings. ChangePassportClickListener posts 4, and
 * the dialog's positive button runs LogoutClickListener, which logs out and then posts 6 through
 * the AccountList handler.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceScreen;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.settings.AccountList;
import com.sohu.inputmethod.settings.SettingManager;

public class AccountListHandler extends Handler
{
	/**
	 * Owning activity; every step reads or edits its preference screen through static AccountList
	 * helpers.
	 */
	final AccountList accountList;

	public AccountListHandler(AccountList accountlist)
	{
		super();
		accountList = accountlist;
	}

	public void handleMessage(Message message)
	{
		switch (message.what) {
		default:
			break;
		case 5:
			AccountList.logMessage("add a account info");
			// The current account entry is removed before addCurrentAccount builds a new one, and
			// the returned screen is stored back and reapplied so the activity shows it.
			AccountList.removeCurrentAccountPreference(accountList,
					AccountList.getScreen(accountList));
			AccountList.setupChangeAccount(accountList,
					AccountList.getLoginPref(accountList));
			AccountList.setupLogout(accountList,
					AccountList.getRegisterPref(accountList));
			PreferenceScreen preferencescreen = AccountList
					.addCurrentAccount(accountList,
							AccountList.getScreen(accountList));
			AccountList.setScreen(accountList, preferencescreen);
			accountList.setPreferenceScreen(AccountList
					.getScreen(accountList));
			SettingManager.getInstance(accountList.getApplicationContext())
					.onAccountAdded();
			break;
		case 4:
			// Cancel has no listener, so it only closes the dialog.
			AlertDialog alertdialog = (new android.app.AlertDialog.Builder(
					accountList)).setIcon(R.drawable.logo)
					.setNegativeButton(R.string.cancel, null).create();
			// Both branches set the same title; only the message differs, asking the user to wait
			// while background requests are still active.
			if (BackgroundService.getInstance(accountList).hasActiveRequests()) {
				alertdialog.setTitle(R.string.title_passport_change);
				alertdialog.setMessage(accountList
						.getString(R.string.sum_passport_change_wait));
			} else {
				alertdialog.setTitle(R.string.title_passport_change);
				alertdialog.setMessage(accountList
						.getString(R.string.msg_logout_tip));
			}
			// -1 is DialogInterface.BUTTON_POSITIVE; LogoutClickListener gets this handler so it
			// can reach the activity.
			alertdialog.setButton(-1, accountList
					.getString(R.string.btn_passport_change),
					new LogoutClickListener(this));
			alertdialog.show();
			break;
		case 6:
			AccountList.logMessage("remove account info");
			// Reverses message 5: the login and register entries come back in place of
			// change-account and logout.
			AccountList.setupLogin(accountList,
					AccountList.getLoginPref(accountList));
			AccountList.setupRegister(accountList,
					AccountList.getRegisterPref(accountList));
			AccountList.removeCurrentAccountPreference(accountList,
					AccountList.getScreen(accountList));
			accountList.setPreferenceScreen(AccountList
					.getScreen(accountList));
			// Besides the account data, this clears the dictionary sync choice, the last
			// user-dictionary upload time and the dictionary download URL, and turns auto sync
			// off.
			SettingManager.getInstance(accountList.getApplicationContext())
					.clearAccountData();
			SettingManager.getInstance(accountList.getApplicationContext())
					.clearPreference(R.string.pref_sync_dict);
			SettingManager.getInstance(accountList.getApplicationContext())
					.setAutoSyncEnabled(false);
			SettingManager.getInstance(accountList.getApplicationContext())
					.clearPreference(R.string.pref_user_dict_last_upload);
			SettingManager.getInstance(accountList.getApplicationContext())
					.clearPreference(R.string.pref_dict_download_url);
			break;
		}
	}
}
