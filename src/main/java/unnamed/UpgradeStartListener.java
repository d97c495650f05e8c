/*
 * Upgrade button of the new-software dialog: creates a SoftwareUpdater on the registration
 * activity and starts the update.
 */
package unnamed;

import android.content.DialogInterface;

class UpgradeStartListener implements DialogInterface.OnClickListener {
	final RegisterHandler owner;
	
	UpgradeStartListener(RegisterHandler owner)
	{
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new SoftwareUpdater(owner.activity).startUpdate();
		
	}
}
