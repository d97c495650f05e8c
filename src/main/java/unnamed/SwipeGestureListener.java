/*
 * Turns fling gestures on the keyboard view into swipe actions. A fling counts only if it meets
 * three conditions. Its speed must pass the view's threshold from getLongPressTimeout, its
 * movement must lie mostly along one axis, and it must travel more than half the view's width or
 * height. Right, left, up and down are tried in that order, and at most one branch runs. The
 * matched branch commits pending input and returns the view's canSwipe answer for that direction.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sohu.inputmethod.ui.KeyboardView;

//处理键盘上的滑动手势
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
  final KeyboardView view;
  public SwipeGestureListener(KeyboardView keyboardView) {
    view = keyboardView;
  }
  @Override
  public boolean onFling(MotionEvent event0, MotionEvent event1, float velocityX, float velocityY) {
    boolean ret = false;
    // In alternate touch mode flings are ignored and false is returned.
    if (KeyboardView.isAltTouch(view))
      return ret;
    float swipeVelocityX = Math.abs(velocityX);
    float swipeVelocityY = Math.abs(velocityY);
    float deltaX = event1.getX() - event0.getX();
    float deltaY = event1.getY() - event0.getY();
    float horizontalWidth = view.getWidth() / 2.0F;
    float verticalWidth = view.getHeight() / 2.0F;
    //标准化计算速度和x/y方向上的偏移
    KeyboardView.getGestureTracker(view).computeVelocity(1000);
    float swipeGestureTrackerX = KeyboardView.getGestureTracker(view).getXVelocity();
    float swipeGestureTrackerY = KeyboardView.getGestureTracker(view).getYVelocity();
    if (velocityX > KeyboardView.getLongPressTimeout(view) && swipeVelocityY < swipeVelocityX && deltaX > horizontalWidth) {
      // When preview is allowed, a fling whose tracked speed is under a quarter of the detector's
      // speed is rejected. For example, a velocityX of 2000 needs a tracked x velocity of at least
      // 500.
      if (KeyboardView.isPreviewAllowed(view) && swipeGestureTrackerX < velocityX / 4.0F) {
        return ret;
      }
      if (KeyboardView.isLabelHidden(view))
    	  return ret;
      KeyboardView.commitPendingFrom(view);
      // Only right and left swipes set a pending animation value (5 and 3) and are blocked while
      // labels are hidden.
      KeyboardView.setPendingAnimation(view, 5);
      ret = view.canSwipeRight();
    } else if (velocityX < -(KeyboardView.getLongPressTimeout(view)) && swipeVelocityY < swipeVelocityX && deltaX < -horizontalWidth) {
      if (KeyboardView.isPreviewAllowed(view) && swipeGestureTrackerX > velocityX / 4.0F) {
        return ret;
      }
      if (KeyboardView.isLabelHidden(view))
    	  return ret;
      KeyboardView.commitPendingFrom(view);
      KeyboardView.setPendingAnimation(view, 3);
      ret = view.canSwipeLeft();
    } else if (velocityY < -(KeyboardView.getLongPressTimeout(view)) && swipeVelocityX < swipeVelocityY && deltaY < -verticalWidth) {
      if (KeyboardView.isPreviewAllowed(view) && swipeGestureTrackerY > velocityY / 4.0F) {
        return ret;
      }
      KeyboardView.commitPendingFrom(view);
      ret = view.canSwipeUp();
    } else if (velocityY > KeyboardView.getLongPressTimeout(view) && swipeVelocityX < swipeVelocityY / 2.0F && deltaY > verticalWidth) {
      if (KeyboardView.isPreviewAllowed(view) &&  swipeGestureTrackerY < velocityY / 4.0F) {
        return ret;
      }
      KeyboardView.commitPendingFrom(view);
      ret = view.canSwipeDown();
    }
    return ret;
  }
}
