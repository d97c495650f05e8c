/*
 * Yes button of the user-dictionary dialog built for message 4. It resets the dialog type to 0,
 * then calls resetUserDict on the dictionary from getUsrDictionary.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIMESettings;

class UserDictClearConfirmListener
        implements DialogInterface.OnClickListener
{
    final SettingsMessageHandler handler;

    UserDictClearConfirmListener(SettingsMessageHandler paramSettingsMessageHandler)
    {
        this.handler = paramSettingsMessageHandler;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        SogouIMESettings.setDialogType(this.handler.settings, 0);
        SogouIMESettings.getUsrDictionary(this.handler.settings).resetUserDict();
    }
}
