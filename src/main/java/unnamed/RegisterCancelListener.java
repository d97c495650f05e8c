/*
 * Dialog button listener for the registration screen whose onClick does nothing, so pressing it
 * only closes the dialog.
 */
package unnamed;

import com.sohu.inputmethod.settings.RegisterActivity;

public class RegisterCancelListener implements android.content.DialogInterface.OnClickListener
{
	final RegisterActivity activity;
	
	public RegisterCancelListener(RegisterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(android.content.DialogInterface dialog, int which)
	{
	}
}
