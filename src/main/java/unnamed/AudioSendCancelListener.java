/*
 * Click handler that acts only while the audio view's state is 1 (uploading): it closes the
 * selector if one is open and marks the current upload request ready.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.multimedia.AudioSendView;
import com.sohu.inputmethod.multimedia.MultiMediaSelecter;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class AudioSendCancelListener implements View.OnClickListener {
	final AudioSendView sendView;
	
	public AudioSendCancelListener(AudioSendView sendView){
		this.sendView = sendView;
	}

	@Override
	public void onClick(View v) {
		if(AudioSendView.getState(sendView) == 1){
			if(MultiMediaSelecter.instance != null){
				MultiMediaSelecter.instance.finishSelecter();
			}
			// The hidden-upload count goes up only when a request actually exists.
			if(AudioSendView.getUploadRequest() != null){
				AudioSendView.getUploadRequest().setReady(true);
				UpgradeDictionary.StatisticsData.getInstance(AudioSendView.getActivity(sendView)).audioHideUploadCount++;
			}
		}
	}
}
