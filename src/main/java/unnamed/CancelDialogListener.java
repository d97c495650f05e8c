/*
 * Dialog click listener whose onClick does nothing, so the button it is set on only closes the
 * dialog; the stored receiver is not read here.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.AutoUpgradeReceiver;

public class CancelDialogListener implements android.content.DialogInterface.OnClickListener
{
	final AutoUpgradeReceiver receiver;

	public CancelDialogListener(AutoUpgradeReceiver autoupgradereceiver)
	{
		super();
		receiver = autoupgradereceiver;
	}

	public void onClick(DialogInterface dialoginterface, int i)
	{
	}
}
