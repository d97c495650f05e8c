/*
 * When the popup closes by any means, this hides the view's popups, resets the upload state to 0
 * and redraws the views.
 */
package unnamed;

import android.widget.PopupWindow;

import com.sohu.inputmethod.multimedia.ImageSendView;

public class ImageSendDismissListener implements PopupWindow.OnDismissListener {
	final ImageSendView imageView;
	
	public ImageSendDismissListener(ImageSendView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onDismiss() {
		ImageSendView.hidePopupsOf(imageView); 
		ImageSendView.setUploadStateOf(imageView, 0);
		ImageSendView.updateViewsOf(imageView);
	}
}
