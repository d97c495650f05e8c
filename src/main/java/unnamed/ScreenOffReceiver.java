/*
 * On each broadcast, the screen is marked off in the IME when the keyboard is not ready. The IME's
 * dialog is dismissed if it exists and is showing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.inputmethod.mi.SogouIME;

public class ScreenOffReceiver extends BroadcastReceiver
{
    final SogouIME ime;

        public ScreenOffReceiver(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(!SogouIME.getKeyboardReady(ime))
            SogouIME.setScreenOff(ime, true);
        // The null test comes first, so isShowing is never called on a missing dialog.
        if(SogouIME.getDialog(ime) != null && SogouIME.getDialog(ime).isShowing())
            SogouIME.getDialog(ime).dismiss();
    }
}
