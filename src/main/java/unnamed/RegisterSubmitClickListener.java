/*
 * Handles the register button. It copies the form fields into RegisterActivity and validates them,
 * then either shows a toast for a rejected form or builds a RegisterController and queues its
 * request in BackgroundService. After a successful insert it posts 2 and 0 to show the wait
 * dialog, or 7 to ask the user to wait when the running background request has type 5. The
 * controller, its request and the form text stay in RegisterActivity, where RegisterHandler and
 * the dialog listeners read them later.
 */
package unnamed;

import android.os.Build;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.RegisterActivity;

public class RegisterSubmitClickListener implements android.view.View.OnClickListener
{
	final RegisterActivity activity;
	
	public RegisterSubmitClickListener(RegisterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(android.view.View v)
	{
		RegisterActivity.setUsernameText(activity,RegisterActivity.getUsernameField(activity).getText().toString());
		RegisterActivity.setPasswordText(activity,RegisterActivity.getPasswordField(activity).getText().toString());
		RegisterActivity.setConfirmPasswordText(activity,RegisterActivity.getConfirmPasswordField(activity).getText().toString());
		RegisterActivity.setPhoneText(activity,RegisterActivity.getPhoneField(activity).getText().toString());
		// The spinner's selected position indexes the signup_emails array directly, so that
		// position must be valid for the array.
		RegisterActivity.setEmailText(activity,activity.getResources()
				.getStringArray(R.array.signup_emails)[RegisterActivity.getEmailSpinner(activity).getSelectedItemPosition()]);
		// Only statuses 5 and 4 are rejected, each with its own toast; any other value goes on to
		// registration.
		int status = RegisterActivity.validateForm(activity,RegisterActivity.getUsernameText(activity),RegisterActivity.getPasswordText(activity),RegisterActivity.getConfirmPasswordText(activity));
		if (status == 5)
		{
			if (Integer.valueOf(Build.VERSION.SDK) < 11)
			{
				RegisterActivity.getToast(activity).cancel();
			}
			RegisterActivity.getToast(activity).setText(R.string.txt_illegal_username_password);
			RegisterActivity.getToast(activity).show();
		}
		else if (status == 4)
		{
			if (Integer.valueOf(Build.VERSION.SDK) < 11)
			{
				RegisterActivity.getToast(activity).cancel();
			}
			RegisterActivity.getToast(activity).setText(R.string.txt_diff_password);
			RegisterActivity.getToast(activity).show();
		}
		else
		{
			// The account id is the username followed by the email suffix, the same form that
			// RegisterHandler saves on success.
			RegisterActivity.setRegisterController(activity,new RegisterController(RegisterActivity.getUsernameText(activity) + RegisterActivity.getEmailText(activity)
			,RegisterActivity.getPasswordText(activity),RegisterActivity.getPhoneText(activity),activity));
			RegisterActivity.getRegisterController(activity).setListener(activity);
			// The request wraps the controller, is stored in the activity, and is then handed back
			// to the controller, so each can reach the other.
			RegisterActivity.setRequest(activity,Request.Builder.build(102, null, null, null, RegisterActivity.getRegisterController(activity), false));
			RegisterActivity.getRegisterController(activity).setRequest(RegisterActivity.getRequest(activity));
			RegisterActivity.showWaitDialog(activity);
			// When insertRequest returns 0 or less, no code is posted and only the wait dialog
			// shown above remains.
			if(BackgroundService.getInstance(activity.getApplicationContext())
					.insertRequest(1, RegisterActivity.getRequest(activity)) > 0)
			{
				if (BackgroundService.getInstance(activity).getBackgroundRunningRequestType() != 5)
				{
					RegisterActivity.getMessageHandler(activity).sendEmptyMessage(2);
					RegisterActivity.getMessageHandler(activity).sendEmptyMessage(0);
				}
				else {
					RegisterActivity.getMessageHandler(activity).sendEmptyMessage(7);
				}
			}
		}
	}
}
