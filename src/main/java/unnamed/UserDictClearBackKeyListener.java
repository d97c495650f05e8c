/*
 * Key listener on the user-dictionary dialog. The back key (code 4) resets the dialog type to 0,
 * and returning false lets the dialog still handle back and close.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evrovan.inputmethod.mi.SogouIMESettings;

class UserDictClearBackKeyListener
        implements DialogInterface.OnKeyListener
{
    final SettingsMessageHandler handler;

    UserDictClearBackKeyListener(SettingsMessageHandler paramSettingsMessageHandler)
    {
        this.handler = paramSettingsMessageHandler;
    }

    public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
    {
        if (paramInt == 4)
            SogouIMESettings.setDialogType(this.handler.settings, 0);
        return false;
    }
}
