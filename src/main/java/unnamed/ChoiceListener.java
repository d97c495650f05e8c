/*
 * Records a dialog choice as the hardkey index on the settings screen, through the static setter
 * on GuideSettingsBasic.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;

public class ChoiceListener implements DialogInterface.OnClickListener {

	final GuideSettingsBasic settings;
	public ChoiceListener(GuideSettingsBasic parent_activity) {
		settings = parent_activity;
	}

	/**
	 * whichButton is stored unchanged. KeymapChoiceListener reads this index to pick from the
	 * hardkey name and file arrays.
	 */
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		GuideSettingsBasic.setHardkeyIndex(settings, whichButton);
	}
}
