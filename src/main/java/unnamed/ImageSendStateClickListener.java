/*
 * Acts on a click of the image state area by upload state. In state 1 it cancels the running
 * upload, in state 2 it closes the selector, and in state 3 it resends the saved failed upload.
 * Any other state does nothing.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import com.sohu.inputmethod.multimedia.ImageSendView;
import com.sohu.inputmethod.multimedia.MultiMediaSelecter;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class ImageSendStateClickListener implements View.OnClickListener {
	final ImageSendView imageView;
	
	public ImageSendStateClickListener(ImageSendView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onClick(View v) {
		// uploading: cancel the running request
		if(ImageSendView.getUploadStateOf(imageView) == 1){
			UpgradeDictionary.StatisticsData.getInstance(ImageSendView.getFragmentOf(imageView).getActivity()).quaternaryCandidates++;
			if(ImageSendView.getUploadRequest() != null){
				// The cancel goes through the request's failure callback with null arguments. The
				// uploading info and the request are then cleared before the state returns to 0
				// and the views are redrawn.
				ImageSendView.getUploadRequest().getWorkProcess().onFailure(null, null);
			}
			ImageSendView.uploadingInfo = null;
			ImageSendView.setUploadRequest(null);
			ImageSendView.setUploadStateOf(imageView, 0);
			ImageSendView.updateViewsOf(imageView);
		}
		else if(ImageSendView.getUploadStateOf(imageView) == 2){
			if(MultiMediaSelecter.instance != null){
				MultiMediaSelecter.instance.finishSelecter();
			}
		}
		// failed: send the pending upload again
		else if(ImageSendView.getUploadStateOf(imageView) == 3){
			if(ImageSendView.getPendingInfo() != null){
				Message msg = imageView.handler.obtainMessage(1);
				msg.setData(ImageSendView.getPendingInfo());
				msg.sendToTarget();
			}
			// The saved bundle is cleared even when nothing was sent, so it is resent at most
			// once.
			ImageSendView.setPendingInfo(null);
		}
	}
}
