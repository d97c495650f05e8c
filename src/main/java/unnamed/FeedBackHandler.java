/*
 * Applies feedback request states to the feedback activity's dialogs through its static accessors.
 * Code 0 dismisses the stored alert and shows progress, and 1 dismisses progress. Code 3 shows an
 * error alert and then runs the code-4 action, triggerProgressDialog. Code 5 builds and stores a
 * busy warning with wait and try-later buttons.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.FeedBackActivity;
import com.sohu.inputmethod.settings.SettingManager;

public class FeedBackHandler extends Handler {
	
	final FeedBackActivity activity;
	
	public FeedBackHandler(FeedBackActivity a) {
		super();
		activity = a;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (FeedBackActivity.getAlertDialog(activity) != null) {
				FeedBackActivity.getAlertDialog(activity).dismiss();
			}
			// The activity's progress dialog must exist before message 0 arrives.
			FeedBackActivity.getProgressDialog(activity).show();
			break;
		case 1:
			FeedBackActivity.getProgressDialog(activity).dismiss();
			break;
		case 3:
			// ErrorMessage
			FeedBackActivity.getProgressDialog(activity).dismiss();
			// The error alert is a local dialog that is not stored in the activity, so a later
			// message 0 does not dismiss it.
			AlertDialog mAlertDialog = SettingManager
					.getInstance(activity.getApplicationContext())
					.createAlertDialog(activity);
			mAlertDialog.setIcon(R.drawable.logo);
			mAlertDialog.setTitle(activity.getString(R.string.title_feedback));
			mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity
					.getString(R.string.ok), FeedBackActivity
					.getCancelListener(activity));
			// arg1 0 shows the internet-failure text, 7 shows the task's own error text, and any
			// other code sets no message.
			switch (msg.arg1) {
			case 0:
				mAlertDialog.setMessage(activity.getResources().getString(
						R.string.msg_internet_fail));
				break;
			case 7:
				// FeedBack Failed
				mAlertDialog.setMessage(FeedBackActivity.getTask(activity)
						.getErrorMessage());
				break;
			default:
				break;
			}
			mAlertDialog.show();
			// falls through to case 4
		case 4:
			// Reached both by message 4 and by falling through after an error alert.
			FeedBackActivity.triggerProgressDialog(activity);
			break;
		case 5:
			// The warning is stored in the activity so that message 0 can dismiss it once waiting
			// resumes.
			FeedBackActivity.setAlertDialog(activity, SettingManager
					.getInstance(activity).createAlertDialog(activity));
			FeedBackActivity.getAlertDialog(activity).setTitle(
					activity.getResources().getString(
							R.string.title_upgrade_dict));
			FeedBackActivity.getAlertDialog(activity).setMessage(
					activity.getResources().getString(
							R.string.msg_warning_tips));
			// Wait queues 4 then 0, while try later cancels the activity's request.
			FeedBackActivity.getAlertDialog(activity).setButton(
					AlertDialog.BUTTON_POSITIVE,
					activity.getString(R.string.btn_wait),
					new FeedBackWaitListener(this));
			FeedBackActivity.getAlertDialog(activity).setButton(
					AlertDialog.BUTTON_NEGATIVE,
					activity.getString(R.string.btn_try_later),
					new FeedBackRetryListener(this));
			FeedBackActivity.getAlertDialog(activity).show();
			break;
		}
	}
}
