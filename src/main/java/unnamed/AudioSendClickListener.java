/*
 * Drives the audio view's main button by its state. From idle (-1) it starts recording, from
 * recording (0) it moves on to compressing, from uploading (1) it cancels the request, on 2 it
 * closes the selector, and on failed (3) it resends the saved upload. State 4 and any other value
 * do nothing.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import com.sohu.inputmethod.multimedia.AudioSendView;
import com.sohu.inputmethod.multimedia.MultiMediaSelecter;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class AudioSendClickListener implements View.OnClickListener {
	final AudioSendView sendView;
	
	public AudioSendClickListener(AudioSendView sendView) {
		this.sendView = sendView;
	}

	@Override
	public void onClick(View v) {
		// idle: start a new recording
		if(AudioSendView.getState(sendView) == -1){
			UpgradeDictionary.StatisticsData.getInstance(AudioSendView.getActivity(sendView)).vibratePattern++;
			sendView.startUploadProgress();
			AudioSendView.beginRecording(sendView);
		}
		else if(AudioSendView.getState(sendView) == 4){
			// While in state 4, clicks are ignored.
			return;
		}
		// recording: stop it
		else if(AudioSendView.getState(sendView) == 0){
			UpgradeDictionary.StatisticsData.getInstance(AudioSendView.getActivity(sendView)).audioStopRecordCount++;
			AudioSendView.enterCompressing(sendView);
		}
		// uploading: cancel the running request
		else if(AudioSendView.getState(sendView) == 1){
			UpgradeDictionary.StatisticsData.getInstance(AudioSendView.getActivity(sendView)).audioCancelUploadCount++;
			if(AudioSendView.getUploadRequest() != null){
				// A cancel is delivered as the request's own failure callback with null arguments.
				// The uploading info is then cleared, and the view goes back to idle and is
				// redrawn.
				AudioSendView.getUploadRequest().getWorkProcess().onFailure(null, null);
			}
			AudioSendView.uploadingInfo = null;
			AudioSendView.setState(sendView, -1);
			AudioSendView.refreshState(sendView);
		}
		else if(AudioSendView.getState(sendView) == 2){
			if(MultiMediaSelecter.instance != null){
				MultiMediaSelecter.instance.finishSelecter();
			}
		}
		// failed: send the pending upload again
		else if(AudioSendView.getState(sendView) == 3){
			if(AudioSendView.getFailInfo() != null){
				Message msg = sendView.handler.obtainMessage(1);
				msg.setData(AudioSendView.getFailInfo());
				msg.sendToTarget();
			}
			// The saved bundle is cleared even when it was null, so a second click has nothing to
			// resend.
			AudioSendView.setFailBundle(null);
		}
	}
}
