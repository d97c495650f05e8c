/*
 * Finishes a keyboard switch animation. When the animation ends it clears the view's in-animation
 * flag and then asks the view's action listener to switch keyboards. Start and repeat do nothing.
 */
package unnamed;

import android.view.animation.Animation;

import com.sohu.inputmethod.ui.KeyboardView;

public class KeyboardAnimationListener implements Animation.AnimationListener {
  final KeyboardView view;
  public KeyboardAnimationListener(KeyboardView keyboardView) {
    view = keyboardView;
  }
  @Override
  public void onAnimationEnd(Animation animation) {
    // Cleared before the switch callback, so the callback already sees the view as not animating.
    KeyboardView.setInAnimation(view, false);
    KeyboardView.getKeyboardActionListener(view).onSwitchKeyboard();
  }
  @Override
  public void onAnimationRepeat(Animation animation) {}
  @Override
  public void onAnimationStart(Animation animation) {
  }
}
