/*
 * Returns the image view to state 0: it drops the saved failed upload, sets the state and redraws
 * the views.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.multimedia.ImageSendView;

public class ImageSendResetListener implements View.OnClickListener {
	final ImageSendView imageView;
	
	public ImageSendResetListener(ImageSendView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onClick(View v) {
		ImageSendView.setPendingInfo(null);
		ImageSendView.setUploadStateOf(imageView, 0);
		ImageSendView.updateViewsOf(imageView);
	}
}
