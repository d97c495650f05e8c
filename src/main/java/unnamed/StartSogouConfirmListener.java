/*
 * Reaches the settings activity through the handler's settings field and starts the system input
 * method settings screen from it. Nothing is recorded, and the dialog closes by itself after the
 * click.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Yes button of the "enable this input method now?" dialog: opens the system's input method
 * settings, where the user turns it on.
 */
class StartSogouConfirmListener
        implements DialogInterface.OnClickListener
{
    final SettingsMessageHandler handler;

    StartSogouConfirmListener(SettingsMessageHandler paramSettingsMessageHandler)
    {
        this.handler = paramSettingsMessageHandler;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        this.handler.settings.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
    }
}
