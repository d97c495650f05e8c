/*
 * Try-later button of the upload busy warning; it cancels the uploader's current request in the
 * background service.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.internet.BackgroundService;

class UploaderRetryListener implements DialogInterface.OnClickListener {
	
	final UploaderHandler handler;
	
	UploaderRetryListener (UploaderHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BackgroundService.getInstance(handler.owner.context)
				.cancelRequest(handler.owner.request);
	}
}
