/*
 * Relays download progress of the update package into its ApkDownloadWorker. Every callback first
 * stores the byte counts on the worker, then either hands the event to the worker's
 * transferListener when a foreground caller attached one, or, only while the worker runs in
 * background, posts the matching status-bar notification. In that case it also sets
 * notificationShown so a later cancel removes the notification, and clears any pending notice
 * flagged by NotificationStatus.newSoftwareNotified.
 */
package unnamed;

import com.sohu.inputmethod.internet.HttpClients;
import com.sohu.inputmethod.internet.NotificationStatus;

class ApkDownloadListener implements HttpClients.Interfaces.TransferListener {

    final ApkDownloadWorker owner;

    ApkDownloadListener(ApkDownloadWorker owner) {
        this.owner = owner;
    }

    @Override
    public void onStartTransfer(int total) {
        owner.totalBytes = total;
        if (owner.transferListener != null) {
            owner.transferListener.onStartTransfer(total);
        }
        else if (owner.inBackground) {
            owner.showStartNotification();
            owner.notificationShown = true;
            owner.logMessage("[[onStartTransfer]] ...");
            if (NotificationStatus.newSoftwareNotified) {
                NotificationStatus.clearNotify(owner.context);
                owner.logMessage("[[onStartTransfer]] clear the old notify");
            }
        }
    }

    @Override
    public void onTransferring(int current, int total) {
        owner.totalBytes = total;
        owner.downloadedBytes = current;
        if (owner.transferListener != null) {
            owner.transferListener.onTransferring(current, total);
        }
        else if (owner.inBackground && (float)(owner.downloadedBytes - owner.lastReportedBytes)/(float)owner.totalBytes > 0.05d) {
            owner.showProgressNotification(total, current);
            owner.lastReportedBytes = owner.downloadedBytes;
            owner.notificationShown = true;
            if(NotificationStatus.newSoftwareNotified) {
                NotificationStatus.clearNotify(owner.context);
            }
        }
    }

    // called when the transfer finishes
    // current  current downloaded bytes
    // total    total bytes
    @Override
    public void onFinishTransfer(int current, int total) {
        owner.totalBytes = total;
        owner.downloadedBytes = current;
        if (owner.transferListener != null) {
            owner.transferListener.onFinishTransfer(current, total);
        }
        else if (owner.inBackground) {
            owner.showCompletedNotification();
            owner.notificationShown = true;
            if (NotificationStatus.newSoftwareNotified) {
                NotificationStatus.clearNotify(owner.context);
            }
        }
    }
}
