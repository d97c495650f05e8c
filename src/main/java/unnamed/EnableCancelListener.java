/*
 * Cancel button of the enable-plugin dialog; onClick does nothing, so the dialog just closes with
 * no change.
 */
package unnamed;

import android.content.DialogInterface;

class EnableCancelListener implements DialogInterface.OnClickListener
{
	final PluginToggleClickListener owner;
	
	EnableCancelListener(PluginToggleClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}
}
