/*
 * Try-later button of the busy prompt: removes the registration request held by RegisterActivity
 * from the BackgroundService queue and leaves the screen open for another attempt.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.settings.RegisterActivity;

class RegisterLaterListener implements DialogInterface.OnClickListener {
	final RegisterHandler owner;
	
	RegisterLaterListener(RegisterHandler owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		BackgroundService.getInstance(owner.activity).cancelRequest(RegisterActivity.getRequest(owner.activity));
	}
}
