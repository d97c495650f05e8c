package unnamed;

import android.preference.Preference;

import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.sohu.inputmethod.settings.SettingManager;

/**
 * Change listener that pushes the new integer value into the default progress of the gesture
 * release preference and marks the configuration changed.
 */
public class IntPreferenceChangeListener
        implements Preference.OnPreferenceChangeListener
{
    final SogouIMESettings settings;

    public IntPreferenceChangeListener(SogouIMESettings sogouIMESettings)
    {
        this.settings= sogouIMESettings;
    }

    public boolean onPreferenceChange(Preference paramPreference, Object paramObject)
    {
        // The passed preference is ignored. "40" gives 40, and a non-numeric value throws before
        // the config flag is set.
        SogouIMESettings.getGestureReleasePreference(this.settings).setDefaultProgress(Integer.parseInt(paramObject.toString()));
        SettingManager.getInstance(this.settings.getApplicationContext()).setConfigChanged(true);
        return true;
    }
}
