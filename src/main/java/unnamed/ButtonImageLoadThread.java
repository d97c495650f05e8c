/*
 * Loads a button's normal and pressed images in the background and sends the button to the page
 * builder's handler. Message 104 carries both bitmaps under keys "1" and "2"; message 105 is sent
 * when either load returns null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ImageButton;

class ButtonImageLoadThread extends Thread {

	final HotdictPageBuilder owner;

	final String normalUrl;

	final String pressedUrl;

	final ImageButton button;

	ButtonImageLoadThread(HotdictPageBuilder owner, String normalUrl, String pressedUrl, ImageButton button) {
		this.owner = owner;
		this.normalUrl = normalUrl;
		this.pressedUrl = pressedUrl;
		this.button = button;
	}

	@Override
	public void run() {
		Bitmap bitmapNormal = this.owner.imageLoader.loadImage(this.normalUrl,true);
		Bitmap bitmapClick = this.owner.imageLoader.loadImage(this.pressedUrl, true);
			// Both bitmaps must load; if one is missing, the handler falls back to a fixed
			// background.
			if(bitmapNormal!=null&&bitmapClick!=null){
				Message msg = this.owner.handler.obtainMessage();
				msg.what = 104;
				msg.obj = this.button;
				msg.getData().putParcelable("1", bitmapNormal);
				msg.getData().putParcelable("2", bitmapClick);
				this.owner.handler.sendMessage(msg);
		}else{
			Message msg = this.owner.handler.obtainMessage();
			msg.what = 105;
			msg.obj = this.button;
			this.owner.handler.sendMessage(msg);
		}
	}
}
