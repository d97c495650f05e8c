/*
 * Change listener for any ListPreference that writes the chosen value and sets the summary to that
 * value's display entry.
 */
package unnamed;

import android.preference.ListPreference;
import android.preference.Preference;

import com.evrovan.inputmethod.mi.SogouIMESettings;

public class ListPreferenceChangeListener
        implements Preference.OnPreferenceChangeListener
{
    final SogouIMESettings settings;

    public ListPreferenceChangeListener(SogouIMESettings sogouIMESettings)
    {
        this.settings= sogouIMESettings;
    }

    public boolean onPreferenceChange(Preference paramPreference, Object paramObject)
    {
        ListPreference localListPreference = (ListPreference)paramPreference;
        localListPreference.setValue((String)paramObject);
        // getEntry is read after setValue, so the summary follows the new value; when no entry
        // matches, getEntry returns null.
        paramPreference.setSummary(localListPreference.getEntry());
        return true;
    }
}
