/*
 * List-preference change listener that stores the new value, shows its entry as the summary, and
 * records the value as an integer in listOptionValue of the statistics data.
 */
package unnamed;

import android.preference.ListPreference;
import android.preference.Preference;

import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class IntListPreferenceChangeListener
        implements Preference.OnPreferenceChangeListener
{
    final SogouIMESettings settings;

    public IntListPreferenceChangeListener(SogouIMESettings sogouIMESettings)
    {
        this.settings= sogouIMESettings;
    }

    public boolean onPreferenceChange(Preference paramPreference, Object paramObject)
    {
        ListPreference localListPreference = (ListPreference)paramPreference;
        localListPreference.setValue((String)paramObject);
        paramPreference.setSummary(localListPreference.getEntry());
        // parseInt runs after the value and summary are updated, so "3" stores 3, while a
        // non-numeric value throws only after the UI has already changed.
        UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).listOptionValue = Integer.parseInt(paramObject.toString());
        return true;
    }
}
