/*
 * Consumes every touch without acting on it, so the view's own touch handling never runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.sohu.inputmethod.settings.guide.Guide;

public class GuideNoopTouchListener implements View.OnTouchListener {

	final Guide guide;
	public GuideNoopTouchListener(Guide parent_activity) {
		guide = parent_activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
