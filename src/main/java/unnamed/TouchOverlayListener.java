/*
 * Consumes every touch on the overlay by always returning true. First it passes a description of
 * the event's action and position to handleStringInput. Then, by candidate anchor, value 9 resets
 * the selected index and dismisses the float function window, while value 11 dismisses the alert
 * dialog.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.evrovan.inputmethod.mi.SogouIME;

public class TouchOverlayListener implements View.OnTouchListener {

    final SogouIME ime;

    private boolean touchActive;

    public TouchOverlayListener(SogouIME ime) {
        this.ime = ime;
        touchActive = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SogouIME.handleStringInput(ime, "---overlay is on touching ing ing ing ...... " + "event.action = " + event.getAction() + "  location = " + event.getX()
                + " " + event.getY());

        // Anchor values other than 9 and 11 take no action beyond the message, but the touch is
        // still consumed.
        switch (SogouIME.getCandidateAnchor(ime)) {
            case 9:
                ime.resetSelectedIndex();
                ime.dismissFloatFunctionWindow();
                break;

            case 11:
                ime.dismissAlertDialog();
                break;
        }

        return true;
    }
}
