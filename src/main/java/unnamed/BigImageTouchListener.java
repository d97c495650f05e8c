/*
 * Any touch on the popup stops the load thread and dismisses the popup. Unless the large image URL
 * is still pending in the loader, it also recycles and evicts the cached bitmap. Returning false
 * leaves the event unconsumed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.SoftReference;

class BigImageTouchListener implements View.OnTouchListener {
	final BigImagePopup owner;

	BigImageTouchListener(BigImagePopup owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.owner.cancelLoading();
		this.owner.popupWindow.dismiss();
		if(!this.owner.imageLoader.getPendingUrls().contains(this.owner.bigImageUrl)){
			final SoftReference<Bitmap> ref = (SoftReference<Bitmap>) this.owner.imageLoader.getBitmapCache().get(this.owner.bigImageUrl);
			if(ref != null){
				Bitmap bmp = ref.get();
				if (bmp!=null) {
					bmp.recycle();
				}
				this.owner.imageLoader.getBitmapCache().remove(this.owner.bigImageUrl);
				ref.clear();
			}
		}
		return false;
	}
}
