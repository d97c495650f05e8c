/*
 * Upgrade button of the upload result alert; each click starts a new software update with the
 * uploader's context.
 */
package unnamed;

import android.content.DialogInterface;

class UploaderUpgradeListener implements DialogInterface.OnClickListener {
	
	final UploaderHandler handler;
	
	UploaderUpgradeListener (UploaderHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SoftwareUpdater task = new SoftwareUpdater(handler.owner.context);
		task.startUpdate();
	}		
}
