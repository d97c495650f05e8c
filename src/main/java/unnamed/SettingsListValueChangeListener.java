/*
 * Change listener that feeds the new list value to the gesture release preference as a seek value,
 * then stores the value, updates the summary and marks the configuration changed.
 */
package unnamed;

import android.preference.ListPreference;
import android.preference.Preference;

import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.sohu.inputmethod.settings.SettingManager;

public class SettingsListValueChangeListener
        implements Preference.OnPreferenceChangeListener
{
    final SogouIMESettings settings;

    public SettingsListValueChangeListener(SogouIMESettings sogouIMESettings)
    {
        this.settings= sogouIMESettings;
    }

    public boolean onPreferenceChange(Preference paramPreference, Object paramObject)
    {
        // Long.decode accepts hex and octal forms, so "0x10" gives 16 and "010" gives 8 while the
        // list keeps the raw string; the int cast keeps the low 32 bits.
        SogouIMESettings.getGestureReleasePreference(this.settings).setSeekValue((int)Long.decode(paramObject.toString()).longValue());
        ListPreference localListPreference = (ListPreference)paramPreference;
        localListPreference.setValue((String)paramObject);
        paramPreference.setSummary(localListPreference.getEntry());
        SettingManager.getInstance(this.settings.getApplicationContext()).setConfigChanged(true);
        return true;
    }
}
