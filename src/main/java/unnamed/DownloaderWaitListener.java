/*
 * Wait button of the download busy warning. It queues messages 9 and then 0 on the downloader's
 * handler, so the progress dialog is created if needed and then shown, while the request stays
 * queued.
 */
package unnamed;

import android.content.DialogInterface;

class DownloaderWaitListener implements DialogInterface.OnClickListener {
	
	final DownloaderHandler handler;
	
	DownloaderWaitListener (DownloaderHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// reschedule to wait
		handler.owner.handler.sendEmptyMessage(9);
		handler.owner.handler.sendEmptyMessage(0);
	}	
}
