package unnamed;

import android.preference.Preference;

import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class TogglePreferenceChangeListener
        implements Preference.OnPreferenceChangeListener
{
    final SogouIMESettings settings;

    public TogglePreferenceChangeListener(SogouIMESettings sogouIMESettings)
    {
        this.settings= sogouIMESettings;
    }

    public boolean onPreferenceChange(Preference paramPreference, Object paramObject)
    {
        // Turning on imports the contacts before the helper flag is set and starts watching them
        // after it.
        // toggleTurnedOn is only ever set to true, while toggleEnabled follows the current state.
        if (paramObject.equals(Boolean.valueOf(true)))
        {
            SogouIMESettings.getContactsDictionary(this.settings).importContacts();
            UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).toggleTurnedOn = true;
            SogouIMESettings.getSettingManager(this.settings).setToggleEnabled(true);
            SogouIMESettings.getContactsDictionary(this.settings).registerObserver();
            UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).toggleEnabled = true;
            return true;
        }
        // Turning off stops watching the contacts before the helper flag is cleared.
        SogouIMESettings.getContactsDictionary(this.settings).unregisterObserver();
        SogouIMESettings.getSettingManager(this.settings).setToggleEnabled(false);
        UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).toggleEnabled = false;
        return true;
    }
}
