/*
 * Counts a camera click and posts message 6, which ImageSendHandler handles by launching the
 * camera and setting the upload state to 5.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.multimedia.ImageSendView;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class ImageSendCaptureListener implements View.OnClickListener {
	final ImageSendView imageView;
	
	public ImageSendCaptureListener(ImageSendView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onClick(View v) {
		UpgradeDictionary.StatisticsData.getInstance(ImageSendView.getFragmentOf(imageView).getActivity()).imageCaptureCount++;
		imageView.handler.obtainMessage(6).sendToTarget();
	}
}
