package unnamed;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class ExperienceDeclineListener
        implements DialogInterface.OnClickListener
{
    final SettingsMessageHandler handler;

    ExperienceDeclineListener(SettingsMessageHandler paramSettingsMessageHandler)
    {
        this.handler = paramSettingsMessageHandler;
    }

    /**
     * No button. It leaves the user experience setting as it is and only sets mShowing back to
     * true, so the dialog can close after a privacy click.
     */
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        try
        {
            // Sets the dialog's private mShowing flag through reflection
            Field localField = paramDialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            localField.setAccessible(true);
            localField.set(paramDialogInterface, Boolean.valueOf(true));
            return;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
    }
}
