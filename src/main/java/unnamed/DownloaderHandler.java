/*
 * Applies DictDownloader states to its dialogs on the handler's looper thread. Code 0 shows
 * progress, 1 sets the maximum, 2 and 3 set the progress, and 4 builds an error alert from arg1.
 * Code 8 dismisses both dialogs, 9 creates the progress dialog, and 10 shows the busy warning with
 * wait and try-later buttons; any other code is ignored.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;

class DownloaderHandler extends Handler {
	
	final DictDownloader owner;
	
	/**
	 * Set only by message 3: true when arg1 equals arg2 and is nonzero; 500 of 500 gives true, 0
	 * of 0 gives false.
	 */
	boolean complete;
	
	DownloaderHandler (DictDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 0:
			if (owner.alertDialog != null) {
				owner.alertDialog.dismiss();
			}
			// The progress dialog must already exist; the senders queue message 9 or call
			// createProgressDialog first.
			owner.progressDialog.show();
			break;
		case 1:
			owner.progressDialog.setMax(msg.arg1);
			break;
		case 2:
			// setProgress
			if (msg.arg1 % (100 * 1024) == 0) {
				// Progress is updated only at exact multiples of 102400: 204800 is shown, 204801
				// is skipped, and 0 passes.
				owner.progressDialog.setProgress(msg.arg1);
			}
			break;
		case 3:
			complete = (msg.arg1 == msg.arg2 && msg.arg1 != 0) ? true : false;
			owner.progressDialog.setProgress(msg.arg1);
			break;
		case 4:
			// ErrorMessage
			owner.progressDialog.dismiss();
			// Every error builds a new alert and stores it on the owner, so the next message 0 or
			// 8 can dismiss it.
			owner.alertDialog = SettingManager.getInstance(
					owner.context).createAlertDialog(owner.context);
			// OK is the default positive button; for code 1 it is replaced by the upgrade button,
			// because the same slot is set again.
			owner.alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					owner.context.getString(R.string.ok),
					owner.clickListener);
			owner.alertDialog.setTitle(R.string.title_dict_download);
			// Codes 0 and any unlisted code both show the internet-failure text; 11, 17 and 23
			// have their own texts.
			switch (msg.arg1) {
			case 0:
				owner.alertDialog.setMessage(owner.context
						.getString(R.string.msg_internet_fail));
				break;
			case 1:
				owner.alertDialog.setMessage(owner.context
						.getResources().getString(R.string.msg_new_sw));
				// Setting BUTTON_POSITIVE again overrides the OK button set above.
				owner.alertDialog
						.setButton(
								AlertDialog.BUTTON_POSITIVE,
								owner.context
										.getString(R.string.btn_upgrade_sw),
								new DownloaderUpgradeListener(this));
				owner.alertDialog
						.setButton(
								AlertDialog.BUTTON_NEGATIVE,
								owner.context
										.getString(R.string.btn_upgrade_sw_cancel),
								owner.clickListener);
				break;
			case 11:
				owner.alertDialog.setMessage(owner.context
						.getString(R.string.msg_login_error));
				break;
			case 17:
				owner.alertDialog.setMessage(owner.context
						.getString(R.string.msg_user_dict_download));
				break;
			case 23:
				owner.alertDialog.setMessage(owner.context
						.getString(R.string.msg_no_user_dict));
				break;
			default:
				owner.alertDialog.setMessage(owner.context
						.getString(R.string.msg_internet_fail));
				break;
			}
			owner.alertDialog.show();
			break;
		// Null checks let this run even if a dialog was never created.
		case 8:
			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}
			if (owner.alertDialog != null) {
				owner.alertDialog.dismiss();
			}
			break;
		// Paired with a following message 0 to rebuild and show progress after a wait or cancel.
		case 9:
			owner.createProgressDialog();
			break;
		case 10:
			// warning message
			owner.alertDialog = SettingManager.getInstance(
					owner.context).createAlertDialog(owner.context);
			owner.alertDialog.setTitle(owner.context.getResources().getString(
					R.string.title_upgrade_dict));
			owner.alertDialog.setMessage(owner.context.getResources().getString(
					R.string.msg_warning_tips));
			// Wait keeps the request queued and shows progress again, while try later cancels the
			// request.
			owner.alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					owner.context.getString(R.string.btn_wait),
					new DownloaderWaitListener(this));
			owner.alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					owner.context.getString(R.string.btn_try_later),
					new DownloaderRetryListener(this));
			owner.alertDialog.show();
			break;
		}
	}
}
