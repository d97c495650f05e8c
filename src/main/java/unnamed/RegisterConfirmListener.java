/*
 * Dialog button listener that cancels the RegisterController held by RegisterActivity. A
 * controller must already be set, as RegisterSubmitClickListener does, before this runs.
 */
package unnamed;

import com.sohu.inputmethod.settings.RegisterActivity;

public class RegisterConfirmListener implements android.content.DialogInterface.OnClickListener
{
	final RegisterActivity activity;
	
	public RegisterConfirmListener(RegisterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(android.content.DialogInterface dialog, int which)
	{
		RegisterActivity.getRegisterController(activity).cancel();
		return;
	}
}
