/*
 * View click listener that closes the registration screen by finishing its activity, without
 * setting a result.
 */
package unnamed;

import com.sohu.inputmethod.settings.RegisterActivity;

public class RegisterCloseListener implements android.view.View.OnClickListener
{
	final RegisterActivity activity;
	
	public RegisterCloseListener(RegisterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(android.view.View v)
	{
		activity.finish();
		return;
	}

}
