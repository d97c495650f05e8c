/*
 * On each broadcast, state is persisted in order: the user dictionary if the engine interface
 * exists, then all keyboard settings, then the common-use symbols if present. The engine and
 * TmpUserDict singletons are released after that.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.inputmethod.mi.SogouIME;
import com.evrovan.inputmethod.mi.TmpUserDict;
import com.sohu.inputmethod.engine.IMEInterface;

public class ShutdownReceiver extends BroadcastReceiver
{
    final SogouIME ime;

        public ShutdownReceiver(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(SogouIME.getImeInterface(ime) != null)
            SogouIME.getImeInterface(ime).saveUserDict();
        KeyboardTypeSettings.saveAllSettingsOf(SogouIME.getImeStatusInfo(ime));
        if(SogouIME.getCommonUseSymbols(ime) != null)
            SogouIME.getCommonUseSymbols(ime).save();
        // Saving comes before the releases, so each save runs while its object is still held.
        IMEInterface.releaseInstance();
        SogouIME.getTmpUserDict(ime);
        TmpUserDict.releaseInstance();
    }
}
