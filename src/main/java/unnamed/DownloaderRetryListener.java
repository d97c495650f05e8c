/*
 * Try-later button of the download busy warning; it cancels the downloader's current request in
 * the background service.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.internet.BackgroundService;

class DownloaderRetryListener implements DialogInterface.OnClickListener {
	
	final DownloaderHandler handler;
	
	DownloaderRetryListener (DownloaderHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BackgroundService.getInstance(handler.owner.context)
				.cancelRequest(handler.owner.request);
	}
}
