package unnamed;

import android.content.DialogInterface;

/**
 * Wait button of the upload busy warning. It queues messages 6 and then 0 so the alert is
 * dismissed and the progress dialog is created, then shown.
 */
class UploaderWaitListener implements DialogInterface.OnClickListener {
	
	final UploaderHandler handler;
	
	UploaderWaitListener (UploaderHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.owner.handler.sendEmptyMessage(6);
		handler.owner.handler.sendEmptyMessage(0);
	}	
}
