/*
 * Wait button of the busy prompt: posts 2 and then 0 to the activity's message handler, the same
 * pair the submit path sends, so the wait dialog returns while the request stays queued.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.RegisterActivity;

class RegisterRetryListener implements DialogInterface.OnClickListener {
	final RegisterHandler owner;
	RegisterRetryListener(RegisterHandler owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		RegisterActivity.getMessageHandler(owner.activity).sendEmptyMessage(2);
		RegisterActivity.getMessageHandler(owner.activity).sendEmptyMessage(0);
	}
}
