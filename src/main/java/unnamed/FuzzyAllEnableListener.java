/*
 * Turns on every fuzzy-pinyin match at once and stores that choice, then refreshes the in-memory
 * flags and opens dialog 0.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;

public class FuzzyAllEnableListener implements View.OnClickListener {

	final GuideSettingsBasic settings;
	public FuzzyAllEnableListener(GuideSettingsBasic parent_activity) {
		settings = parent_activity;
	}

	@Override
	public void onClick(View v) {
		GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
				settings.getApplicationContext().getString(R.string.pref_all_fuzzy), true);
		GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
				settings.getApplicationContext().getString(R.string.pref_setting_changed), true);
		// commit writes synchronously, so both values are stored before loadFuzzyFlags and
		// showDialog(0) run.
		GuideSettingsBasic.getPrefsEditor(settings).commit();
		settings.loadFuzzyFlags();
		settings.showDialog(0);
	}
}
