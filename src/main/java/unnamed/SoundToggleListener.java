/*
 * Saves the key sound setting when its switch flips, playing a key click as a preview when the
 * sound is turned on.
 */
package unnamed;

import android.media.AudioManager;
import android.widget.CompoundButton;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;

public class SoundToggleListener implements CompoundButton.OnCheckedChangeListener {

	final GuideSettingsBasic settings;
	public SoundToggleListener(GuideSettingsBasic parent_activity) {
		settings = parent_activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The preview plays at volume 0.3 and only when enabling; turning the sound off is silent.
		if (isChecked) {
			((AudioManager) settings.getSystemService("audio")).playSoundEffect(
					AudioManager.FX_KEYPRESS_STANDARD, 0.3F);
		}

		GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
				settings.getApplicationContext().getString(R.string.pref_sound), isChecked);

		// The changed flag is set on every flip, and the commit that follows writes both values
		// together.
		GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
				settings.getApplicationContext().getString(R.string.pref_setting_changed), true);
		GuideSettingsBasic.getPrefsEditor(settings).commit();
	}
}
