/*
 * Detects a strong rightward horizontal fling during the guide and asks the IME's static instance
 * to turn the page. It reports whether the page turned.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.settings.guide.Guide;

public class GuideFlingListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * The minimum speed, in the same units as the fling velocities, for a fling to count.
	 */
	final int minFlingVelocity;
	final Guide guide;

	public GuideFlingListener(Guide parent_activity, int minFling) {
		guide = parent_activity;
		minFlingVelocity = minFling;
	}

	//判断滑屏动作
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isTurn = false;
		if ((Math.abs(velocityX)) > minFlingVelocity) {
			if (Math.abs(velocityY) < Math.abs(velocityX)) {
				float xDistance = e2.getX() - e1.getX();
				// A page turn needs both speed and reach. Example: with minFlingVelocity 100 and a
				// 720-wide screen, velocityX 500, velocityY 200 and a 400 px drag pass, since 400
				// exceeds 360.
				if ((velocityX > minFlingVelocity)
						&& xDistance > Guide.getScreenWidth(guide) / 2.0F) {
					isTurn = SogouIME.instance.turnPage();
				} else if ((velocityX < -minFlingVelocity)
						&& xDistance < -Guide.getScreenWidth(guide) / 2.0F) {
				}
			}
		} else if (velocityY < -minFlingVelocity
				&& Math.abs(velocityX) < Math.abs(velocityY)) {
			float yDistance = e2.getY() - e1.getY();
			float height_hide = (Guide.getScreenHeight(guide) - Guide.getImeHeight(guide)) / 2.0F;
			if (yDistance < -height_hide) {

			}
		} else if (velocityY > minFlingVelocity) {

			if (2 * Math.abs(velocityX) < Math.abs(velocityY)) {
				float yDistance = e2.getY() - e1.getY();
				float height_hide = (Guide.getScreenHeight(guide) - Guide.getImeHeight(guide)) / 2.0F;
				if (yDistance > height_hide) {

				}
			}
		}
		// This is true only when turnPage itself returned true; every other gesture yields false.
		return isTurn;
	}

}
