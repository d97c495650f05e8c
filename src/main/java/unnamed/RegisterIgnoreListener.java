/*
 * OK button of the internet-failure dialog; onClick does nothing, so the dialog just closes.
 */
package unnamed;

import android.content.DialogInterface;

class RegisterIgnoreListener implements DialogInterface.OnClickListener {
	final RegisterHandler owner;
	
	RegisterIgnoreListener(RegisterHandler owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
