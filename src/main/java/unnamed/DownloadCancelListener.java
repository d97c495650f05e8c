/*
 * Dialog click handler that holds the updater it was made for; it stops that updater's downloader
 * and ignores which button index was passed.
 */
package unnamed;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnClickListener {
    final SoftwareUpdater controller;

    DownloadCancelListener(SoftwareUpdater updater) {
        this.controller = updater;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any click on this dialog button cancels the updater's running download.
        controller.downloader.cancel();
    }
}
