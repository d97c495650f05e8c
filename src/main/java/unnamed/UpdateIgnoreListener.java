/*
 * Default dismiss listener of SoftwareUpdater; onClick does nothing, so the dialog it is attached
 * to just closes.
 */
package unnamed;

import android.content.DialogInterface;

class UpdateIgnoreListener implements DialogInterface.OnClickListener {
	final SoftwareUpdater owner;
	
	UpdateIgnoreListener(SoftwareUpdater owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
