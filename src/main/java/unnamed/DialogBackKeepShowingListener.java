/*
 * Key listener for the user-experience dialog. On the back key (Android key code 4) it forces the
 * dialog's private mShowing field to true, looking the field up on the superclass of the dialog's
 * runtime class. Any reflection failure is only printed.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.lang.reflect.Field;

class DialogBackKeepShowingListener
        implements DialogInterface.OnKeyListener
{
    final SettingsMessageHandler handler;

    DialogBackKeepShowingListener(SettingsMessageHandler paramSettingsMessageHandler)
    {
        this.handler = paramSettingsMessageHandler;
    }

    public boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
    {
        if (paramInt == 4)
        {
            try
            {
                // Sets the dialog's private mShowing flag through reflection
                Field localField = paramDialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
                localField.setAccessible(true);
                localField.set(paramDialogInterface, Boolean.valueOf(true));
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
            }
        }
        // Returning false leaves the key unconsumed, so the dialog's normal back handling still
        // runs after the flag is set.
        return false;
    }
}
