/*
 * Main-thread handler that drives the registration screen's dialogs from message codes. The submit
 * and retry listeners post 2 and then 0 to bring up the wait dialog, and the submit listener posts
 * 7 when another background request blocks the queue. Case 1 builds a new alert dialog each time,
 * picks its text and buttons from arg1, and saves the account on success. All dialogs are kept in
 * RegisterActivity and reached through its static accessors.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.RegisterActivity;
import com.sohu.inputmethod.settings.SettingManager;

public class RegisterHandler extends Handler
{
	final RegisterActivity activity;
	
	public RegisterHandler(RegisterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{					
			// show the wait dialog
			case 0:				
				// Closes any earlier alert, such as the busy prompt of case 7 whose wait button
				// reposts 2 and 0, so that only the wait dialog remains.
				if (RegisterActivity.getAlertDialog(activity) != null)
				{
					RegisterActivity.getAlertDialog(activity).dismiss();
				}
				// The wait dialog must already exist; the submit path calls showWaitDialog before
				// it posts this code.
				RegisterActivity.getWaitDialog(activity).show();
				break;

			// hide all dialogs
			case 6:
				// The null checks let this run before either dialog has been created.
				if (RegisterActivity.getWaitDialog(activity) != null) {
					RegisterActivity.getWaitDialog(activity).dismiss();
				}
				if (RegisterActivity.getAlertDialog(activity) != null) {
					RegisterActivity.getAlertDialog(activity).dismiss();
				}
				break;
			// registration finished, arg1 holds the result
			case 1:
				RegisterActivity.getWaitDialog(activity).dismiss();
				
				// Each result gets a newly created dialog stored in RegisterActivity, replacing
				// the previous one instead of reusing its buttons.
				RegisterActivity.setAlertDialog(activity, SettingManager.getInstance(activity.getApplicationContext()).createAlertDialog(activity));
				RegisterActivity.getAlertDialog(activity).setTitle(R.string.title_register);
				switch (msg.arg1) {
				// Shows the internet-failure text; OK goes to RegisterIgnoreListener, which only
				// closes the dialog.
				case 0:
					RegisterActivity.getAlertDialog(activity).setMessage(activity.getString(R.string.msg_internet_fail));
					RegisterActivity.getAlertDialog(activity).setButton(
							AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.ok),
							new RegisterIgnoreListener(this));
					RegisterActivity.getAlertDialog(activity).show();
					break;

				// Offers an upgrade: the cancel button uses the activity's shared dialog listener,
				// and the upgrade button starts a SoftwareUpdater through UpgradeStartListener.
				case 1:
					RegisterActivity.getAlertDialog(activity).setMessage(
							activity.getString(R.string.msg_new_sw));
					RegisterActivity.getAlertDialog(activity).setButton(
							AlertDialog.BUTTON_NEGATIVE,
							activity.getString(R.string.btn_upgrade_sw_cancel),
							RegisterActivity.getDialogClickListener(activity));
					RegisterActivity.getAlertDialog(activity).setButton(
							AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.btn_upgrade_sw),
							new UpgradeStartListener(this));
					RegisterActivity.getAlertDialog(activity).show();
					break;

				// Success path: clears the last user-dictionary upload preference, sets the flag,
				// and stores the account id as the username plus the chosen email suffix, along
				// with the password, before offering OK, which finishes the activity with
				// RESULT_OK.
				case 8:
					SettingManager.getInstance(activity.getApplicationContext()).clearPreference(R.string.pref_user_dict_last_upload);
					
					SettingManager.getInstance(activity).setFlag(true);
					SettingManager.getInstance(activity).setAccountId(RegisterActivity.getUsernameText(activity) + RegisterActivity.getEmailText(activity));
					SettingManager.getInstance(activity).setPassword(RegisterActivity.getPasswordText(activity));
					SettingManager.getInstance(activity.getApplicationContext()).commit();
					RegisterActivity.getAlertDialog(activity).setButton(
							AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok),
							new RegisterFinishListener(this));
					RegisterActivity.getAlertDialog(activity).setMessage(activity.getString(R.string.msg_reg_success));
					RegisterActivity.getAlertDialog(activity).show();
					break;

				// Shows the error text from the controller that the submit listener set, so that
				// controller must still be present.
				case 9:
					RegisterActivity.getAlertDialog(activity).setMessage(RegisterActivity.getRegisterController(activity).getErrorMessage());
					RegisterActivity.getAlertDialog(activity).setButton(
							AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok),
							RegisterActivity.getDialogClickListener(activity));
					RegisterActivity.getAlertDialog(activity).show();
					break;

				default:

				}
				break;
			// Delegates to RegisterActivity.showWaitDialog; the submit and retry paths post this
			// just before 0.
			case 2:
				RegisterActivity.showWaitDialog(activity);
				break;
			// another request is running, ask whether to wait
			case 7:
				RegisterActivity.setAlertDialog(activity,
						SettingManager.getInstance(activity).createAlertDialog(activity));
				RegisterActivity.getAlertDialog(activity).setTitle(activity.getResources().getString(R.string.title_account));
				RegisterActivity.getAlertDialog(activity).setMessage(activity.getResources().getString(R.string.msg_warning_tips));
				// The wait button reposts 2 and 0 to show the wait dialog again, while try-later
				// removes the queued request through BackgroundService.
				RegisterActivity.getAlertDialog(activity).setButton(
						AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.btn_wait),
						new RegisterRetryListener(this));
				RegisterActivity.getAlertDialog(activity).setButton(
						AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.btn_try_later),
						new RegisterLaterListener(this));
				RegisterActivity.getAlertDialog(activity).show();
				break;
				
			default:
				break;
		}
	}
}
