/*
 * OK button of the registration-success dialog: sets RESULT_OK on the activity and then finishes
 * it, so the screen that started registration receives a success result.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.RegisterActivity;

class RegisterFinishListener implements DialogInterface.OnClickListener {
	final RegisterHandler owner;
	
	RegisterFinishListener(RegisterHandler owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.setResult(RegisterActivity.RESULT_OK);
		owner.activity.finish();
	}
}
