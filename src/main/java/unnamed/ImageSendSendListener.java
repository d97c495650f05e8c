/*
 * Resends the saved failed image upload by posting message 1 with its bundle to the view's handler
 * and counting the resend. The saved bundle is then cleared, so a further click has nothing to
 * send.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import com.sohu.inputmethod.multimedia.ImageSendView;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class ImageSendSendListener implements View.OnClickListener {
	final ImageSendView imageView;
	
	public ImageSendSendListener(ImageSendView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onClick(View v) {
		if(ImageSendView.getPendingInfo() != null){
			UpgradeDictionary.StatisticsData.getInstance(ImageSendView.getFragmentOf(imageView).getActivity()).imageResendCount++;
			Message msg = imageView.handler.obtainMessage(1);
			msg.setData(ImageSendView.getPendingInfo());
			msg.sendToTarget();
		}
		ImageSendView.setPendingInfo(null);
	}
}
