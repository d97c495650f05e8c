/*
 * Master switch for the fuzzy-code settings: any change to it ticks or clears every option at once
 * through setAllChecked.
 */
package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.settings.FuzzyCodeSettings;

public class FuzzyCodeToggleListener implements Preference.OnPreferenceChangeListener{
    private final FuzzyCodeSettings activity;

    public FuzzyCodeToggleListener(FuzzyCodeSettings fuzzycodesettings)
    {
        activity = fuzzycodesettings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        // Only a Boolean true value checks everything; any other value clears everything.
        if(obj.equals(Boolean.valueOf(true)))
        {
            activity.setAllChecked(true);
        } else
        {
            activity.setAllChecked(false);
        }
        // Returning true lets the preference keep the new value.
        return true;
    }
}
