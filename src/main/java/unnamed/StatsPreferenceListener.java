/*
 * On each click, copies the checked state of the settings activity's GPRS preference into
 * StatisticsData.gprsPreferenceChecked and then has the activity refresh its GPRS settings.
 */
package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.multimedia.MultimediaSettingActivity;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary.StatisticsData;

public class StatsPreferenceListener implements Preference.OnPreferenceClickListener {

    final MultimediaSettingActivity settingsActivity;

    public StatsPreferenceListener(MultimediaSettingActivity activity) {
        settingsActivity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
    	// The state is read from the activity's GPRS preference, not from the preference argument.
    	if (MultimediaSettingActivity.getGprsPreference(settingsActivity).isChecked()) {
        	StatisticsData.getInstance(settingsActivity.getApplicationContext()).gprsPreferenceChecked = true;
            // Both branches call refreshGprsSettings after the flag is written.
            MultimediaSettingActivity.refreshGprsSettings(settingsActivity);
        } else {
        	StatisticsData.getInstance(settingsActivity.getApplicationContext()).gprsPreferenceChecked = false;
            MultimediaSettingActivity.refreshGprsSettings(settingsActivity);
        }
        // Returning true reports the click as handled.
        return true;
    }
}
