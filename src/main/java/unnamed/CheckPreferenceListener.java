/*
 * On each click, copies the checked state of the settings activity's Wi-Fi preference into the
 * shared StatisticsData flag wifiPreferenceChecked.
 */
package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.multimedia.MultimediaSettingActivity;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary.StatisticsData;

public class CheckPreferenceListener implements Preference.OnPreferenceClickListener {

    final MultimediaSettingActivity settingsActivity;

    public CheckPreferenceListener(MultimediaSettingActivity activity) {
    	settingsActivity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
    	// The state is read from the activity's Wi-Fi preference, not from the preference
    	// argument.
    	if (MultimediaSettingActivity.getWifiPreference(settingsActivity).isChecked()) {
    		StatisticsData.getInstance(settingsActivity.getApplicationContext()).wifiPreferenceChecked = true;
        } else {
        	StatisticsData.getInstance(settingsActivity.getApplicationContext()).wifiPreferenceChecked = false;
        }
        // Returning true reports the click as handled.
        return true;
    }
}
