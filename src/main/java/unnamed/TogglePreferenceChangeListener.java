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
        // Turning on runs prepare() before the helper flag is set and start() after it.
        // toggleTurnedOn is only ever set to true, while toggleEnabled follows the current state.
        if (paramObject.equals(Boolean.valueOf(true)))
        {
            SogouIMESettings.getToggleController(this.settings).prepare();
            UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).toggleTurnedOn = true;
            SogouIMESettings.getSettingManager(this.settings).setToggleEnabled(true);
            SogouIMESettings.getToggleController(this.settings).start();
            UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).toggleEnabled = true;
            return true;
        }
        // Turning off stops the controller before the helper flag is cleared.
        SogouIMESettings.getToggleController(this.settings).stop();
        SogouIMESettings.getSettingManager(this.settings).setToggleEnabled(false);
        UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).toggleEnabled = false;
        return true;
    }
}
