/*
 * Counts a gallery click and posts message 5, which ImageSendHandler handles by opening the image
 * picker and setting the upload state to 4.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.multimedia.ImageSendView;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class ImageSendPickListener implements View.OnClickListener {
	final ImageSendView imageView;
	
	public ImageSendPickListener(ImageSendView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onClick(View v) {
		UpgradeDictionary.StatisticsData.getInstance(ImageSendView.getFragmentOf(imageView).getActivity()).imagePickCount++;
		imageView.handler.obtainMessage(5).sendToTarget();
	}
}
