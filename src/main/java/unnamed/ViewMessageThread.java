/*
 * Builds the message's view off the UI thread, stores it in obj and posts the message to the page
 * builder's handler after a 500 ms delay.
 */
package unnamed;

import android.os.Message;
import android.view.View;

class ViewMessageThread extends Thread {

	final HotdictPageBuilder owner;
	final Message message;

	ViewMessageThread(HotdictPageBuilder owner, Message message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void run() {
		View view = this.owner.getMessageView(this.message);
		message.obj = view;
		this.owner.handler.sendMessageDelayed(message, 500);
	}
}
