/*
 * When the username field gains focus while it is still empty, shows RegisterActivity's shared
 * toast with the illegal-username text. Other views, focus loss and non-empty text do nothing.
 */
package unnamed;

import android.os.Build;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.RegisterActivity;

public class UsernameFocusListener implements android.view.View.OnFocusChangeListener
{
	final RegisterActivity activity;
	
	public UsernameFocusListener(RegisterActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(android.view.View v, boolean hasFocus)
	{
		if (v.equals(RegisterActivity.getUsernameField(activity)) && hasFocus == true)
		{
			if (RegisterActivity.getUsernameField(activity).getText().toString().equals("")) 
			{
				// Below API level 11 the shared toast is cancelled before its text is changed and
				// it is shown again.
				if (Integer.valueOf(Build.VERSION.SDK) < 11)
				{
					RegisterActivity.getToast(activity).cancel();
				}
				RegisterActivity.getToast(activity).setText(R.string.txt_illegal_username);
				RegisterActivity.getToast(activity).show();
				return;
			}
		}
	}
}
