/*
 * Applies the loader's results on the handler's thread. Message 1 replaces the loading placeholder
 * with the large bitmap, sized to fit the popup, or dismisses the popup with an error toast.
 * Message 2 dismisses the popup with a network-error toast.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.R;

class BigImagePopupHandler extends Handler {

	final BigImagePopup owner;

	BigImagePopupHandler(BigImagePopup owner) {
		this.owner = owner;
	}


	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// A result that arrives after the popup was dismissed, for example by a touch, is
			// dropped.
			if(this.owner.popupWindow.isShowing()){
				if(msg.obj==null || !(msg.obj instanceof Bitmap)){
					this.owner.popupWindow.dismiss();
					Toast.makeText(this.owner.context,
							this.owner.context.getString(R.string.fail_show_bigimg), Toast.LENGTH_LONG).show();
				} else {
					final Bitmap bigImage = (Bitmap)msg.obj;
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.owner.imageView.getLayoutParams();
					// Bitmap pixels are multiplied by the density scale, and viewWidth and
					// viewHeight leave room for the margin on both sides.
					int bigImageWidth = (int)(bigImage.getWidth()*this.owner.scale);
					int bigImageHeight = (int)(bigImage.getHeight()*this.owner.scale);
					int viewWidth = this.owner.maxWidth-this.owner.padding*2;
					int viewHeight = this.owner.maxHeight-this.owner.padding*2;
					float ratio = bigImageHeight/(bigImageWidth*1.0f);
					if(bigImageHeight<viewHeight && bigImageWidth<viewWidth){
						params.width = bigImageWidth;
						params.height = bigImageHeight;
					} else {
						// Example: a scaled 600x900 image in a 310x470 view has ratio 1.5, below
						// about 1.52, so it is width-bound. With scale 1 the width is 280 and the
						// height is 420, which the cap below leaves unchanged.
						if(bigImageHeight/(bigImageWidth*1.0f)>=viewHeight/(viewWidth*1.0f)){
							params.height = viewHeight;
							params.width = (int) (params.height/ratio+0.5f);
						} else {
							params.width = (int)(viewWidth-30*this.owner.scale);
							params.height = (int) (params.width*ratio+0.5f);
						}
					}
					// Caps the height at maxHeight minus 60 scaled pixels and keeps the current
					// aspect ratio; the new width is truncated, not rounded.
					if(params.height>this.owner.maxHeight-60*this.owner.scale){
						ratio = params.height/(params.width*1.0f);
						params.height = (int) (this.owner.maxHeight-60*this.owner.scale);
						params.width = (int)(params.height/ratio*1.0f);
					}
					params.setMargins(this.owner.padding, this.owner.padding, this.owner.padding, this.owner.padding);
					this.owner.imageView.setLayoutParams(params);
					this.owner.imageView.setImageBitmap(bigImage);
					this.owner.progressBar.setVisibility(View.GONE);
				}
			}
			break;
		case 2:
			this.owner.popupWindow.dismiss();
			Toast.makeText(this.owner.context, this.owner.context.getString(R.string.error_network_img),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
