/*
 * Applies the chosen hardkey layout: shows its name on the hardkey button, saves its file under
 * the keymap preference, and flags the settings as changed.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;

public class KeymapChoiceListener implements DialogInterface.OnClickListener {

	final GuideSettingsBasic settings;
	public KeymapChoiceListener(GuideSettingsBasic parent_activity) {
		settings = parent_activity;
	}

	/**
	 * The index comes from getHardkeyIndex, which ChoiceListener sets, not from whichButton. It
	 * must be valid for both the names array and the files array, which are read at the same
	 * position.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		GuideSettingsBasic.getHardkeyButton(settings).setText(
				GuideSettingsBasic.getHardkeyNames(settings)[GuideSettingsBasic.getHardkeyIndex(settings)]);
		GuideSettingsBasic.getPrefsEditor(settings).putString(
				settings.getApplicationContext().getString(R.string.pref_keymap_file),
				GuideSettingsBasic.getHardkeyFiles(settings)[GuideSettingsBasic.getHardkeyIndex(settings)]);
		GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
				settings.getApplicationContext().getString(R.string.pref_setting_changed), true);
		GuideSettingsBasic.getPrefsEditor(settings).commit();
	}
}
