/*
 * Change listener for the UangUan option of the fuzzy settings screen; the held screen gives it
 * access to the all-fuzzy checkbox.
 */
package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.settings.FuzzyCodeSettings;

/**
 * Unchecking this option also unchecks the all-fuzzy switch. Checking it changes nothing else.
 * Always accepted.
 */
public class FuzzyCodeUangUanUncheckListener implements Preference.OnPreferenceChangeListener{
    private final FuzzyCodeSettings activity;

    public FuzzyCodeUangUanUncheckListener(FuzzyCodeSettings fuzzycodesettings)
    {
        activity = fuzzycodesettings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj)
    {
        // A Boolean false is the only value that clears the all-fuzzy switch, keeping that switch
        // from showing on while this option is off.
        if(obj.equals(Boolean.valueOf(false)))
        {
            FuzzyCodeSettings.getAllFuzzyPreference(activity).setChecked(false);
        }
        return true;
    }
}
