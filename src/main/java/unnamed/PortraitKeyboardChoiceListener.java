/*
 * Applies the chosen portrait Chinese keyboard: labels the bubble button and saves the selection
 * under the portrait keyboard preference.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;

public class PortraitKeyboardChoiceListener implements DialogInterface.OnClickListener {

	final GuideSettingsBasic settings;
	public PortraitKeyboardChoiceListener(GuideSettingsBasic parent_activity) {
		settings = parent_activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		GuideSettingsBasic.getBubbleButton(settings).setText(
				GuideSettingsBasic.getKeyboardNames(settings)[GuideSettingsBasic.getKeyboardIndex(settings)]);
		// The preference holds the one-based position as a string, so index 0 is saved as "1" and
		// index 2 as "3". The index is read from getKeyboardIndex, which IndexChoiceListener sets.
		GuideSettingsBasic.getPrefsEditor(settings).putString(
				settings.getApplicationContext().getString(R.string.pref_keyboard_portrait_chinese),
				String.valueOf(GuideSettingsBasic.getKeyboardIndex(settings) + 1));
		GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
				settings.getApplicationContext().getString(R.string.pref_setting_changed), true);
		GuideSettingsBasic.getPrefsEditor(settings).commit();
	}
}
