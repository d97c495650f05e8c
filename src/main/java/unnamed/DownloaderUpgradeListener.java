/*
 * Upgrade button of the download error alert; each click starts a new software update with the
 * downloader's context.
 */
package unnamed;

import android.content.DialogInterface;

class DownloaderUpgradeListener implements DialogInterface.OnClickListener {
	
	final DownloaderHandler handler;
	
	DownloaderUpgradeListener (DownloaderHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SoftwareUpdater task = new SoftwareUpdater(handler.owner.context);
		task.startUpdate();
	}		
}
