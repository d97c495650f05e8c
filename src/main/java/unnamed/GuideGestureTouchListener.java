/*
 * Passes touches to the guide's gesture detector. When the detector consumes one, either advances
 * the guide or shows the flipper hint window.
 */
package unnamed;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.sohu.inputmethod.settings.guide.Guide;

public class GuideGestureTouchListener implements View.OnTouchListener {

	final Guide guide;
	public GuideGestureTouchListener(Guide parent_activity) {
		guide = parent_activity;
	}

	/**
	 * Steps whose action param is 1 close the gesture window and move to the next chapter. They
	 * show the new message unless it is empty, then post handler message 11 at once and message 4
	 * after 2300 ms. Other steps show the flipper at one fifth of the screen width, midway between
	 * screen and IME height; for 720 by 1280 with a 400 px IME that is (144, 840). Unconsumed
	 * touches return false, so the view still gets them.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (Guide.getGestureDetector(guide).onTouchEvent(event)) {
			guide.hideFocusTip();
			if (Guide.getActionParams(guide).get(Guide.getStepIndex(guide)) == 1) {
				Guide.getGestureWindow(guide).dismiss();

				Guide.nextChapterIndex(guide);
				if (Guide.isRunning && !Guide.getMessages(guide).get(Guide.getStepIndex(guide)).equals(""))
					Guide.getMessageText(guide).setText(
							Guide.getMessages(guide).get(Guide.getStepIndex(guide)));
				Guide.getHandler(guide).sendEmptyMessageDelayed(
						11,
						0);
				Guide.getHandler(guide).sendEmptyMessageDelayed(
						4,
						2300L);
				Guide.setStarted(guide, true);
			} else {
				guide.createFliperWindow();
				Guide.getHighlightArea(guide).setEmpty();

				guide.showFocusTip();
				Guide.getFliperWindow(guide).showAtLocation(Guide.getInputField(guide),
						Gravity.NO_GRAVITY, Guide.getScreenWidth(guide) / 5,
						(Guide.getScreenHeight(guide) + Guide.getImeHeight(guide)) / 2);
				Guide.getFliperImage(guide).startAnimation(
						Guide.getFliperAnimation(guide));
			}
			return true;
		}
		return false;
	}

}
