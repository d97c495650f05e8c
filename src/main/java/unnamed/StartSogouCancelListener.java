/*
 * A click does nothing here; the dialog closes on its own. The SettingsMessageHandler kept in
 * handler is not read by this class.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * No button of the "enable this input method now?" dialog: the dialog just closes.
 */
class StartSogouCancelListener
        implements DialogInterface.OnClickListener
{
    final SettingsMessageHandler handler;

    StartSogouCancelListener(SettingsMessageHandler paramSettingsMessageHandler)
    {
        this.handler = paramSettingsMessageHandler;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
    }
}
