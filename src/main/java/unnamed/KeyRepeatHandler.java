/*
 * Runs on a Handler queue tied to a keyboard view, repeating a held key and replaying touch events
 * that were posted for later. Message 3 carries a key index in arg1 and re-posts itself every 50
 * ms while the repeat goes on. Message 4 carries a MotionEvent in obj.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.sohu.inputmethod.ui.KeyboardView;

//处理按键自动重复和延迟的触摸事件
public class KeyRepeatHandler extends Handler {
  final KeyboardView view;
  public KeyRepeatHandler(KeyboardView keyboardView) {
    view = keyboardView;
  }
  @Override
  public void handleMessage(Message message) {
    int extraIndex;
    switch (message.what) {
      // If arg1 indexes a key whose first code is -5 or a space, the key is sent again at its own
      // x,y position, and the same message is queued after 50 ms. Repeating continues until that
      // message is removed from the queue. Otherwise, a true result from fireLongPressFrom keeps
      // it going with arg1 left at 0.
      case 3:
        extraIndex = message.arg1;
        //自动重复删除按键
        if (extraIndex >= 0 && extraIndex < KeyboardView.getKeys(view).length &&
        	KeyboardView.getKeys(view)[extraIndex].getCode(0) == -5) {
          // The pending key must be set here because the next line reads the key back through
          // getPendingKey.
          KeyboardView.setPendingKey(view, message.arg1);
          KeyInfo keyInfo = KeyboardView.getKeys(view)[KeyboardView.getPendingKey(view)];
          KeyboardView.handleKeyFromView(view, KeyboardView.getDownKey(view), (int)keyInfo.x, (int)keyInfo.y, KeyboardView.getLastKeyTime(view));
          sendMessageDelayed(Message.obtain(this, 3, extraIndex, 0), 50);
        } else if (extraIndex >= 0 && extraIndex < KeyboardView.getKeys(view).length &&
                KeyboardView.getKeys(view)[extraIndex].getCode(0) == ' ') {
          //自动重复空格键
          KeyboardView.setPendingKey(view, message.arg1);
          KeyInfo keyInfo = KeyboardView.getKeys(view)[KeyboardView.getPendingKey(view)];
          KeyboardView.handleKeyFromView(view, KeyboardView.getDownKey(view), (int)keyInfo.x, (int)keyInfo.y, KeyboardView.getLastKeyTime(view));
          sendMessageDelayed(Message.obtain(this, 3, extraIndex, 0), 50);
        } else if (KeyboardView.fireLongPressFrom(view)) {
        	//长按触发保持
          sendMessageDelayed(Message.obtain(this, 3), 50);
        }
        break;
     //将延迟的触摸事件交给视图处理
        case 4:
        // The event stored in obj is handed back to the view exactly as it was posted.
        KeyboardView.onTouchFromView(view, (MotionEvent)message.obj);
        break;
        default:
    }
  }
}
