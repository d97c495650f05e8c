/*
 * Key listener for the start dialog that consumes every key except the D-pad codes 19 to 23 (up,
 * down, left, right, centre), so back cannot cancel the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyFilterListener
        implements DialogInterface.OnKeyListener
{
    final SettingsMessageHandler handler;

    DialogKeyFilterListener(SettingsMessageHandler paramSettingsMessageHandler)
    {
        this.handler = paramSettingsMessageHandler;
    }

    public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
    {
        // Consumes every key except codes 19 to 23
        return (paramInt <= 18) || (paramInt >= 24);
    }
}
