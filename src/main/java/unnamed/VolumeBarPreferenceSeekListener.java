/*
 * Persists a seek bar preference on every progress change and mirrors the value into usage
 * statistics: the keyboard height, vibration and text size keys each copy it into their own
 * statistics field. When the preference is enabled by default, it also raises a separate keyboard
 * setting changed flag by persisting true under that flag's key.
 */
package unnamed;

import android.widget.SeekBar;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.inputmethod.settings.ui.VolumeBarPreference;

public class VolumeBarPreferenceSeekListener implements SeekBar.OnSeekBarChangeListener {
    final VolumeBarPreference preference;

    public VolumeBarPreferenceSeekListener(VolumeBarPreference volumepreference) {
        preference = volumepreference;
    }

    public void onProgressChanged( SeekBar seekbar,  int i,  boolean flag)
    {
        VolumeBarPreference.logPreferenceMessage(preference, (new StringBuilder("onProgressChanged, mseekvalue=")).append(i).toString());
        VolumeBarPreference.assignSeekValue(preference, i);
        // Persisted under the preference's own key before any key swapping below, so the value
        // lands in the right slot.
        VolumeBarPreference.persistIntValue(preference, VolumeBarPreference.getSeekValue(preference));
        // The keys are compared in turn and only the first match updates a field; any other key
        // leaves the statistics untouched.
        if(preference.getKey().equals(VolumeBarPreference.getOwnerContext(preference).getString(R.string.pref_keyboard_height)))
        {
            UpgradeDictionary.StatisticsData.getInstance(VolumeBarPreference.getOwnerContext(preference)).keyboardHeight = VolumeBarPreference.getSeekValue(preference);
        } else
        if(preference.getKey().equals(VolumeBarPreference.getOwnerContext(preference).getString(R.string.pref_vibrate_value)))
        {
            UpgradeDictionary.StatisticsData.getInstance(VolumeBarPreference.getOwnerContext(preference)).vibrateValue = VolumeBarPreference.getSeekValue(preference);
        } else
        if(preference.getKey().equals(VolumeBarPreference.getOwnerContext(preference).getString(R.string.pref_text_size)))
        {
            UpgradeDictionary.StatisticsData.getInstance(VolumeBarPreference.getOwnerContext(preference)).textSize = VolumeBarPreference.getSeekValue(preference);
        }
        if(VolumeBarPreference.isEnabledByDefault(preference))
        {
            // temporarily switch the key to flag the keyboard setting change
            String s = preference.getKey();
            // persistBooleanValue writes under the current key, so the swap redirects it; the
            // original key must be restored, or later writes of this preference would go to the
            // flag.
            preference.setKey(VolumeBarPreference.getOwnerContext(preference).getString(R.string.pref_kbd_setting_change));
            VolumeBarPreference.persistBooleanValue(preference, true);
            preference.setKey(s);
        }
    }

    public void onStartTrackingTouch( SeekBar seekbar)
    {
        VolumeBarPreference.logPreferenceMessage(preference, "onStartTrackingTouch");
    }

    public void onStopTrackingTouch( SeekBar seekbar)
    {
        VolumeBarPreference.logPreferenceMessage(preference, "onStopTrackingTouch");
    }
}
