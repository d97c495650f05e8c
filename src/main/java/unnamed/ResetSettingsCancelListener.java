/*
 * No button of the reset-settings dialog. It only sets the dialog type back to 0 and leaves stored
 * settings untouched.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIMESettings;

class ResetSettingsCancelListener
        implements DialogInterface.OnClickListener
{
    final SettingsMessageHandler handler;

    ResetSettingsCancelListener(SettingsMessageHandler paramSettingsMessageHandler)
    {
        this.handler = paramSettingsMessageHandler;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        SogouIMESettings.setDialogType(this.handler.settings, 0);
    }
}
