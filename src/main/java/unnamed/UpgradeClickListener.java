/*
 * Accepting the upgrade dialog starts a new SoftwareUpdater with the page builder's context,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

class UpgradeClickListener implements DialogInterface.OnClickListener {

	final HotdictMessageHandler owner;

	UpgradeClickListener(HotdictMessageHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new SoftwareUpdater(this.owner.owner.context).startUpdate();
	}
}
