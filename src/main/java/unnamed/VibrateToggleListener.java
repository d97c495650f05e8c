/*
 * Saves the vibration setting when its switch flips, giving a short buzz as a preview when
 * vibration is turned on.
 */
package unnamed;

import android.os.Vibrator;
import android.widget.CompoundButton;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;

public class VibrateToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	final GuideSettingsBasic settings;
	public VibrateToggleListener(GuideSettingsBasic parent_activity) {
		settings = parent_activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The pattern {1, 58} waits 1 ms and then vibrates for 58 ms; repeat index -1 plays it
		// once.
		if (isChecked) {
			((Vibrator) settings.getSystemService("vibrator")).vibrate(
					new long[] { 1L, 58L }, -1);
		}
		// The setting is stored as int 1 or 0 rather than a boolean, and the changed flag is
		// stored with it.
		GuideSettingsBasic.getPrefsEditor(settings).putInt(
				settings.getApplicationContext().getString(R.string.pref_vibrate_value),
				isChecked ? 1 : 0);

		GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
				settings.getApplicationContext().getString(R.string.pref_setting_changed), true);
		GuideSettingsBasic.getPrefsEditor(settings).commit();
	}
}
