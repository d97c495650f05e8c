/*
 * Cancel button of the disable-plugin dialog; onClick does nothing, so the dialog just closes with
 * no change.
 */
package unnamed;

import android.content.DialogInterface;

class DisableCancelListener implements DialogInterface.OnClickListener
{
	final PluginToggleClickListener owner;

	DisableCancelListener(PluginToggleClickListener owner)
	{
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}
}
