package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIMESettings;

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
     * No button. It turns user experience off, clears the checkbox and sets mShowing back to
     * true, so the dialog can close after a privacy click.
     */
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        SogouIMESettings.setDialogType(this.handler.settings, 0);
        SogouIMESettings.getSettingManager(this.handler.settings).setUserExperienceEnabled(false);
        SogouIMESettings.getSpareCheckBox(this.handler.settings).setChecked(false);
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
