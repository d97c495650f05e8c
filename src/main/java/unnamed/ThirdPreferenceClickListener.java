/*
 * Click listener that copies the checked state of the preference from getQwertyCorrectPreference
 * into thirdOptionEnabled of the statistics singleton, returning true on both paths.
 */
package unnamed;

import android.preference.Preference;

import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class ThirdPreferenceClickListener
        implements Preference.OnPreferenceClickListener
{
    final SogouIMESettings settings;

    public ThirdPreferenceClickListener(SogouIMESettings sogouIMESettings)
    {
        this.settings= sogouIMESettings;
    }

    public boolean onPreferenceClick(Preference paramPreference)
    {
        if (SogouIMESettings.getQwertyCorrectPreference(this.settings).isChecked())
        {
            UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).thirdOptionEnabled = true;
            // Only the checked path touches thirdOptionOff, clearing it; the unchecked path leaves
            // it as it was.
            UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).thirdOptionOff = false;
            return true;
        }
        UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).thirdOptionEnabled = false;
        return true;
    }
}
