/*
 * Fetches the popup's large image on a background thread. It posts the outcome to the popup's
 * handler after 500 ms: message 1 with the bitmap, or message 2 when there is no network.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Message;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.settings.hotdict.HotdictUtil;

class BigImageLoadThread extends Thread {

	final BigImagePopup owner;

	BigImageLoadThread(BigImagePopup owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Bitmap bitmap = this.owner.imageLoader.loadImage(this.owner.bigImageUrl, false);
		Message msg;
		if(bitmap!=null){
			msg = this.owner.handler.obtainMessage(1, bitmap);
			this.owner.handler.sendMessageDelayed(msg, 500);
		} else {
			if(Environment.isNetworkAvailable(this.owner.context)){
				bitmap = HotdictUtil.loadInternetImg(this.owner.bigImageUrl);
				// A failed download still sends message 1, with a null object, which the handler
				// treats as failure.
				msg = this.owner.handler.obtainMessage(1, bitmap);
				this.owner.handler.sendMessageDelayed(msg, 500);
			} else {
				this.owner.handler.sendEmptyMessageDelayed(2, 500);
			}
		}
	}
}
