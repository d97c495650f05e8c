/*
 * Builds the message's view on a background thread, stores it in obj and sends the message at once
 * to the page builder's handler.
 */
package unnamed;

import android.os.Message;
import android.view.View;

class ViewMessageSender extends Thread {

	final HotdictPageBuilder owner;

	final Message message;

	ViewMessageSender(HotdictPageBuilder owner, Message message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void run() {
		final View view = this.owner.getMessageView(this.message);
		message.obj = view;
		this.owner.handler.sendMessage(message);
	}

}
