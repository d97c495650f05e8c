/*
 * Click listener that copies the checked state of the preference from getCnPredictionPreference
 * into firstOptionEnabled of the statistics singleton.
 */
package unnamed;

import android.preference.Preference;

import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class FirstPreferenceClickListener
        implements Preference.OnPreferenceClickListener
{
    final SogouIMESettings settings;

    public FirstPreferenceClickListener(SogouIMESettings sogouIMESettings)
    {
        this.settings= sogouIMESettings;
    }

    /**
     * It reads the preference fetched from the settings, not the clicked one, and returns true on
     * both paths to mark the click as handled.
     */
    public boolean onPreferenceClick(Preference paramPreference)
    {
        if (SogouIMESettings.getCnPredictionPreference(this.settings).isChecked())
        {
            UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).firstOptionEnabled = true;
            return true;
        }
        UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).firstOptionEnabled = false;
        return true;
    }
}
