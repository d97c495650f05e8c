/*
 * On confirm, marks the settings as changed, commits the editor and then saves the fuzzy status.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;

public class SettingsSaveConfirmListener implements DialogInterface.OnClickListener {

	final GuideSettingsBasic settings;
	public SettingsSaveConfirmListener(GuideSettingsBasic parent_activity) {
		settings = parent_activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
				settings.getApplicationContext().getString(R.string.pref_setting_changed), true);
		// commit runs before saveFuzzyStatus, so the changed flag is already stored when the fuzzy
		// status is saved.
		GuideSettingsBasic.getPrefsEditor(settings).commit();
		settings.saveFuzzyStatus();
	}

}
