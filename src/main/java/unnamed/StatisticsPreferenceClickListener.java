/*
 * Click listener that copies the checked state of the preference from getSoundPreference into
 * statisticsOptionEnabled of the statistics singleton.
 */
package unnamed;

import android.preference.Preference;

import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class StatisticsPreferenceClickListener
        implements Preference.OnPreferenceClickListener
{
    final SogouIMESettings settings;

    public StatisticsPreferenceClickListener(SogouIMESettings sogouIMESettings)
    {
        this.settings= sogouIMESettings;
    }

    /**
     * It reads the settings' own preference rather than the clicked one and returns true on both
     * paths, marking the click handled.
     */
    public boolean onPreferenceClick(Preference paramPreference)
    {
        if (SogouIMESettings.getSoundPreference(this.settings).isChecked())
        {
            UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).statisticsOptionEnabled = true;
            return true;
        }
        UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).statisticsOptionEnabled = false;
        return true;
    }
}
