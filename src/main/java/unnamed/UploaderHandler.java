/*
 * Applies DictUploader states to its dialogs on the handler's looper thread. Code 0 shows
 * progress, and 1 to 3 set the maximum and progress. Code 4 builds a result alert from arg1. Code
 * 5 dismisses both dialogs, 6 dismisses the alert and creates the progress dialog, and 7 shows the
 * busy warning.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;

class UploaderHandler extends Handler {
	
	final DictUploader owner;
	
	UploaderHandler (DictUploader owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 0:
			// Requires the progress dialog to exist, which is why senders queue message 6 before
			// 0.
			owner.progressDialog.show();
			break;
		case 1:
			owner.progressDialog.setMax(msg.arg1);
			break;
		case 2:
			// setProgress
			owner.progressDialog.setMax(msg.arg2);
			// The maximum is reset from arg2 on each update, so arg1 reads as a share of arg2: 30
			// of 120 fills a quarter of the bar.
			owner.progressDialog.setProgress(msg.arg1);
			break;
		case 3:
			owner.progressDialog.setMax(msg.arg2);
			owner.progressDialog.setProgress(msg.arg1);
			break;
		case 4:
			// ErrorMessage
			owner.alertDialog = SettingManager.getInstance(
					owner.context).createAlertDialog(owner.context);
			// A new alert replaces the owner's previous one for every result, so messages 5 and 6
			// dismiss only the latest.
			owner.alertDialog.setTitle(owner.context
					.getString(R.string.title_dict_upload));
			owner.progressDialog.dismiss();
			owner.alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					owner.context.getString(R.string.ok), owner.clickListener);
			// 12 means a full upload, 13 shows the worker's own error text, 14 a partial upload,
			// and 15 and 20 their own texts; unlisted codes set no message.
			switch (msg.arg1) {
			case 0:
				owner.alertDialog.setMessage(owner.context
						.getString(R.string.msg_internet_fail));
				break;
			// Setting BUTTON_POSITIVE again replaces the OK button with the upgrade button.
			case 1:
				owner.alertDialog.setMessage(owner.context
						.getString(R.string.msg_new_sw));
				owner.alertDialog.setButton(
						AlertDialog.BUTTON_POSITIVE,
						owner.context.getString(R.string.btn_upgrade_sw),
						new UploaderUpgradeListener(this));
				owner.alertDialog.setButton(
						AlertDialog.BUTTON_NEGATIVE,
						owner.context
								.getString(R.string.btn_upgrade_sw_cancel),
						owner.clickListener);
				owner.alertDialog.show();
				break;
			case 12:
				// Only a full success refreshes the preference summary, which then shows the newly
				// stored backup time.
				DictUploader.log("success:");
				owner.alertDialog.setMessage(owner.context
						.getString(R.string.msg_upload_all));
				owner.updateSummary();
				break;
			case 13:
				owner.alertDialog.setMessage(owner.uploadTask
						.getErrorMessage());
				break;
			case 14:
				owner.alertDialog.setMessage(owner.context
						.getString(R.string.msg_upload_partial));
				break;
			case 15:
				owner.alertDialog.setMessage(owner.context
						.getString(R.string.msg_user_dict_uploaded));
				break;
			case 20:
				owner.alertDialog.setMessage(owner.context
						.getString(R.string.msg_user_dict_error));
				break;
			default:
				break;
			}
			owner.alertDialog.show();
			break;
		case 5:
			// dismiss all dialogs
			if (owner.progressDialog != null) {
				// Null checks let this run before either dialog was created.
				owner.progressDialog.dismiss();
			}
			if (owner.alertDialog != null) {
				owner.alertDialog.dismiss();
			}
			break;
		case 6:
			// dismiss the alert dialog and prepare the progress dialog
			if (owner.alertDialog != null)
				owner.alertDialog.dismiss();
			// After this, message 0 can show progress even if no dialog was built before.
			owner.createProgressDialog();
			break;
		case 7:
			// pending message
			owner.alertDialog = SettingManager.getInstance(
					owner.context).createAlertDialog(owner.context);
			owner.alertDialog.setTitle(owner.context.getResources().getString(
					R.string.title_upgrade_dict));
			owner.alertDialog.setMessage(owner.context.getResources().getString(
					R.string.msg_warning_tips));
			// Wait queues 6 then 0 to show progress again, while try later cancels the owner's
			// request.
			owner.alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					owner.context.getString(R.string.btn_wait),
					new UploaderWaitListener(this));
			owner.alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					owner.context.getString(R.string.btn_try_later),
					new UploaderRetryListener(this));
			owner.alertDialog.show();
			break;
		}
	}	
}
