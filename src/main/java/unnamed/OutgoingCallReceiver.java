/*
 * Hides the keyboard for every broadcast except NEW_OUTGOING_CALL. Before hiding a shown
 * handwriting keyboard, it commits any composing candidate, then cancels the gesture view and
 * unregisters the gesture overlay.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.engine.IMEInterface;

public class OutgoingCallReceiver extends BroadcastReceiver
{
    final SogouIME ime;

        public OutgoingCallReceiver(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL"))
        {
            if(SogouIME.getKeyboardView(ime) != null && SogouIME.getKeyboardView(ime).isShown() && IMEInterface.isHandwritingIME(SogouIME.getImeStatusInfo(ime).imeType))
            {
                // The candidate at the popup's selected index is committed, so pending handwriting
                // is not lost when the keyboard hides.
                if(!SogouIME.getComposingInfo(ime).isEmpty())
                {
                    int i = SogouIME.getPopupHelper(ime).getSelectedIndex();
                    SogouIME.commitCandidateStatic(ime, i, SogouIME.getCandidateLookup(ime).getCandidate(i), true);
                }
                // The gesture view is cancelled before the overlay reference is cleared, and only
                // when one exists.
                if(SogouIME.getGestureView(ime) != null)
                {
                    SogouIME.getGestureView(ime).cancelGesture();
                    SogouIME.setGestureOverlay(ime, null);
                }
            }
            ime.hideKeyboard();
        }
    }
}
