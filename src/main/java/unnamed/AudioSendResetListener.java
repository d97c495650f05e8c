/*
 * Returns the audio view to idle: it drops the saved failed upload, sets the state to -1 and
 * redraws the view.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.multimedia.AudioSendView;

public class AudioSendResetListener implements View.OnClickListener {
	final AudioSendView sendView;
	
	public AudioSendResetListener(AudioSendView sendView) {
		this.sendView = sendView;
	}

	@Override
	public void onClick(View v) {
		AudioSendView.setFailBundle(null);
		AudioSendView.setState(sendView, -1);
		AudioSendView.refreshState(sendView);
	}
}
