/*
 * Wait button of the feedback busy warning. It queues messages 4 and then 0 on the activity's
 * handler, so triggerProgressDialog runs before the alert is dismissed and progress is shown.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.FeedBackActivity;

class FeedBackWaitListener implements DialogInterface.OnClickListener {
	
	final FeedBackHandler handler;
	
	FeedBackWaitListener (FeedBackHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FeedBackActivity.getHandler(handler.activity).sendEmptyMessage(4);// reschedule to wait
		FeedBackActivity.getHandler(handler.activity).sendEmptyMessage(0);
	}	
}
