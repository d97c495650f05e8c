/*
 * Stores a dialog choice as the keyboard index on the settings screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;

public class IndexChoiceListener implements DialogInterface.OnClickListener {

	final GuideSettingsBasic settings;
	public IndexChoiceListener(GuideSettingsBasic parent_activity) {
		settings = parent_activity;
	}

	/**
	 * whichButton is stored unchanged. PortraitKeyboardChoiceListener reads it as a zero-based
	 * index into the keyboard names and saves it plus one.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		GuideSettingsBasic.setKeyboardIndex(settings, whichButton);
	}
}
