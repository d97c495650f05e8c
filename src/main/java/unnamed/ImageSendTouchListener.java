/*
 * Hides the view's popups on any touch and returns true, so the event counts as consumed and the
 * touched view's own touch handling does not run.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.sohu.inputmethod.multimedia.ImageSendView;

public class ImageSendTouchListener implements View.OnTouchListener {
	final ImageSendView imageView;
	
	public ImageSendTouchListener(ImageSendView imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageSendView.hidePopupsOf(imageView);
		return true;
	}
}
