/*
 * Resends the saved failed audio upload by posting message 1 with its bundle to the view's handler
 * and counting the resend. The saved bundle is then cleared, so a further click finds nothing to
 * send.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import com.sohu.inputmethod.multimedia.AudioSendView;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class AudioSendSendListener implements View.OnClickListener {
	final AudioSendView sendView;
	
	public AudioSendSendListener(AudioSendView sendView) {
		this.sendView = sendView;
	}

	@Override
	public void onClick(View v) {
		if(AudioSendView.getFailInfo() != null){
			UpgradeDictionary.StatisticsData.getInstance(AudioSendView.getActivity(sendView)).audioResendCount++;
			Message msg = sendView.handler.obtainMessage(1);
			msg.setData(AudioSendView.getFailInfo());
			msg.sendToTarget();
		}
		AudioSendView.setFailBundle(null);
	}
}
