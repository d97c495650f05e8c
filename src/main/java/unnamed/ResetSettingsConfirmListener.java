/*
 * Yes button of the reset-settings dialog built for message 2. It resets the dialog type to 0
 * first, then asks the settings activity to reset its settings through resetSettings.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIMESettings;

class ResetSettingsConfirmListener
        implements DialogInterface.OnClickListener
{
    final SettingsMessageHandler handler;

    ResetSettingsConfirmListener(SettingsMessageHandler paramSettingsMessageHandler)
    {
        this.handler = paramSettingsMessageHandler;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        SogouIMESettings.setDialogType(this.handler.settings, 0);
        SogouIMESettings.resetSettings(this.handler.settings);
    }
}
