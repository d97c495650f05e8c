/*
 * Any broadcast it receives toggles the IME through toggleHandwriting; neither the intent nor the
 * context is examined.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.inputmethod.mi.SogouIME;

public class ResetReceiver extends BroadcastReceiver
{
    final SogouIME ime;

        public ResetReceiver(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        SogouIME.toggleHandwriting(ime);
    }
}
