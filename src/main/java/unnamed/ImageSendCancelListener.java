/*
 * Click handler that acts only while the image upload state is 1: it closes the selector if one is
 * open and marks the current upload request ready. The hide count is bumped only when a request
 * exists.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.multimedia.ImageSendView;
import com.sohu.inputmethod.multimedia.MultiMediaSelecter;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class ImageSendCancelListener implements View.OnClickListener {
	final ImageSendView imageView;
	
	public ImageSendCancelListener(ImageSendView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onClick(View v) {
		if(ImageSendView.getUploadStateOf(imageView) == 1){
			if(MultiMediaSelecter.instance != null){
				MultiMediaSelecter.instance.finishSelecter();
			}
			// Without a request, nothing is marked and nothing is counted.
			if(ImageSendView.getUploadRequest() != null){
				ImageSendView.getUploadRequest().setReady(true);
				UpgradeDictionary.StatisticsData.getInstance(ImageSendView.getFragmentOf(imageView).getActivity()).imageHideUploadCount++;
			}
		}
	}
}
