/*
 * Try-later button of the feedback busy warning; it cancels the activity's current request in the
 * background service.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.settings.FeedBackActivity;

class FeedBackRetryListener implements DialogInterface.OnClickListener {
	
	final FeedBackHandler handler;
	
	FeedBackRetryListener (FeedBackHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BackgroundService.getInstance(handler.activity).cancelRequest(
				FeedBackActivity.getRequest(handler.activity));
	}
}
