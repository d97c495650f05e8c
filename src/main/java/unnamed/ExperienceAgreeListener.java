/*
 * Yes button of the user-experience dialog that SettingsMessageHandler builds for message 3. It
 * resets the dialog type to 0, turns user experience on in the setting manager and records the
 * acceptance in the statistics data. It then syncs the checkbox with the stored value and sets the
 * dialog's private mShowing to true.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

import java.lang.reflect.Field;

class ExperienceAgreeListener
        implements DialogInterface.OnClickListener
{
    final SettingsMessageHandler handler;

    ExperienceAgreeListener(SettingsMessageHandler paramSettingsMessageHandler)
    {
        this.handler = paramSettingsMessageHandler;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        SogouIMESettings.setDialogType(this.handler.settings, 0);
        SogouIMESettings.getSettingManager(this.handler.settings).setUserExperienceEnabled(true);
        UpgradeDictionary.StatisticsData.getInstance(this.handler.settings.getApplicationContext()).experienceImprovementAccepted = true;
        // The checkbox is read back from the SettingManager singleton after the write above, so it
        // shows the value as stored.
        SogouIMESettings.getSpareCheckBox(this.handler.settings).setChecked(SettingManager.getInstance(this.handler.settings.getApplicationContext()).isUserExperienceEnabled());
        try
        {
            // Sets the dialog's private mShowing flag through reflection
            Field localField = paramDialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            // This undoes any false that the privacy button left in mShowing; a missing field or
            // denied access is only printed.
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
