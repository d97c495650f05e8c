/*
 * Copies download progress for a software upgrade into its owning task's byte counters and flags.
 * While the owner is downloading, each callback sets notifyPending and clears any shown
 * new-software notification. On finish it shows a notification built from the trimmed content
 * entry of the response given at construction.
 */
package unnamed;

import com.sohu.inputmethod.internet.HttpClients.Interfaces.TransferListener;
import com.sohu.inputmethod.internet.NotificationStatus;

import java.util.HashMap;

class SoftwareTransferListener implements TransferListener {
	final HashMap response;
	final SoftwareUpgradeTask owner;
	SoftwareTransferListener(SoftwareUpgradeTask owner, HashMap response) {
		this.owner = owner;
		this.response = response;
	}
	
	@Override
	public void onStartTransfer(int totalBytes) {
		owner.totalBytes = totalBytes;
			if (owner.downloading) {
				owner.notifyPending = true;
				owner.log("[[onStartTransfer]] clear the old notify");
				if (NotificationStatus.newSoftwareNotified) {
					NotificationStatus.clearNotify(owner.context);
				}
			}
	}
	
	@Override
	public void onTransferring(int downloadedBytes, int totalBytes) {
		owner.totalBytes = totalBytes;
		owner.downloadedBytes = downloadedBytes;
		if (owner.downloading) {
			// lastBytes moves while less than 5% of the total is done, or once more than 5% has
			// arrived since it last moved; with 1000 total bytes, 30 done sets it to 30, and the
			// next update above 80 sets it again.
			if (((float)owner.downloadedBytes / owner.totalBytes < 0.05)
					|| ((float)(owner.downloadedBytes - owner.lastBytes) / owner.totalBytes > 0.05)) {
				owner.lastBytes = owner.downloadedBytes;
			}
			owner.notifyPending = true;
			if (NotificationStatus.newSoftwareNotified) {
				NotificationStatus.clearNotify(owner.context);
			}
		}
	}

	@Override
	public void onFinishTransfer(int downloadedBytes, int totalBytes) {
		owner.totalBytes = totalBytes;
		owner.downloadedBytes = downloadedBytes;
		if (owner.downloading) {
			owner.showNotification(((String) response.get("content"))
					.trim());
			owner.notifyPending = true;
			if (NotificationStatus.newSoftwareNotified) {
				NotificationStatus.clearNotify(owner.context);
			}
		}		
	}
	
}
