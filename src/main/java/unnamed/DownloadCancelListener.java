package unnamed;

import android.content.DialogInterface;

/**
 * Cancel button of the software download's progress: stops the download.
 */
class DownloadCancelListener implements DialogInterface.OnClickListener {

	final SoftwareUpdater owner;

	DownloadCancelListener(SoftwareUpdater owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (owner.downloader != null) {
			owner.downloader.cancel();
		}
	}
}
