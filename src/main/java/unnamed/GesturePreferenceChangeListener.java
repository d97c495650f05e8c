/*
 * Change listener for the gesture list preference. It stores the new value, shows the matching
 * entry label as the summary, maps the value onto the system and plugin gesture switches in
 * SettingManager, and flags that settings changed. Values are compared with the gesture_list
 * string array: its first item turns both off, its second turns on system gestures, and any other
 * value turns on plugin gestures.
 */
package unnamed;

import android.preference.Preference;

import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.sohu.inputmethod.settings.SettingManager;

public class GesturePreferenceChangeListener
        implements Preference.OnPreferenceChangeListener
{
    final SogouIMESettings settings;

    public GesturePreferenceChangeListener(SogouIMESettings sogouIMESettings)
    {
        this.settings= sogouIMESettings;
    }

    public boolean onPreferenceChange(Preference paramPreference, Object paramObject)
    {
        String str = (String)paramObject;
        SogouIMESettings.getGesturePreference(this.settings).setValue(str);
        CharSequence[] arrayOfCharSequence1 = SogouIMESettings.getGesturePreference(this.settings).getEntries();
        CharSequence[] arrayOfCharSequence2 = SogouIMESettings.getGesturePreference(this.settings).getEntryValues();
        // The label is found by position: entry i is used when entry value i equals the new value,
        // and if none match the summary keeps its old text. The loop is bounded by the entries
        // length, so both arrays are taken as equally long.
        for (int i = 0; i < arrayOfCharSequence1.length; i++)
        {
            if (arrayOfCharSequence2[i].equals(str))
                SogouIMESettings.getGesturePreference(this.settings).setSummary(arrayOfCharSequence1[i]);
        }
        String[] arrayOfString = this.settings.getResources().getStringArray(R.array.gesture_list);
        if (str.equals(arrayOfString[0]))
        {
            SogouIMESettings.setGestureEnabled(this.settings, false);
            SettingManager.getInstance(this.settings.getApplicationContext()).setSystemGestureEnabled(false);
            SettingManager.getInstance(this.settings.getApplicationContext()).setPluginGestureEnabled(false);
        }
        else
        {
            SogouIMESettings.setGestureEnabled(this.settings, true);
            if (str.equals(arrayOfString[1]))
            {
                SettingManager.getInstance(this.settings.getApplicationContext()).setSystemGestureEnabled(true);
                SettingManager.getInstance(this.settings.getApplicationContext()).setPluginGestureEnabled(false);
            }
            else
            {
                SettingManager.getInstance(this.settings.getApplicationContext()).setPluginGestureEnabled(true);
                SettingManager.getInstance(this.settings.getApplicationContext()).setSystemGestureEnabled(false);
            }
        }
        // Returning true lets the framework accept the value as well.
        SettingManager.getInstance(this.settings.getApplicationContext()).setBoolean(R.string.pref_setting_changed, true);
        return true;
    }
}
