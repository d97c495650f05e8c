/*
 * Each broadcast passes a message with the intent's "reason" extra to handleStringInput. When the
 * keyboard view exists and is shown, it hides the keyboard, and for the reason "globalactions" it
 * also saves all keyboard settings.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.inputmethod.mi.SogouIME;

public class CloseSystemDialogsReceiver extends BroadcastReceiver
{
    final SogouIME ime;

        public CloseSystemDialogsReceiver(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        SogouIME.handleStringInput(ime, "mCloseSystemDialogsReceiver action = " + intent.getStringExtra("reason"));
        // The null test comes first, so isShown is never called on a missing view.
        if(SogouIME.getKeyboardView(ime) != null && SogouIME.getKeyboardView(ime).isShown())
        {
            ime.hideKeyboard();
            // Settings are saved only when the view was shown and the reason matches. Calling
            // equals on the literal also copes with an absent extra.
            if("globalactions".equals(intent.getStringExtra("reason")))
                KeyboardTypeSettings.saveAllSettingsOf(SogouIME.getImeStatusInfo(ime));
        }
    }
}
