/*
 * Touch handler that highlights the third of four keyboard choices on ACTION_DOWN and clears every
 * highlight on any other action. It returns false so the view still processes the touch.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

class PressThirdTouchListener implements View.OnTouchListener {
    final MiGuideWindow owner;

    PressThirdTouchListener(MiGuideWindow popup) {
        owner = popup;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            owner.setSelectedKeyboard(new boolean[]{false, false, true, false});
        } else {
        	owner.setSelectedKeyboard(new boolean[]{false, false, false, false});
        }
        return false;
    }
}
