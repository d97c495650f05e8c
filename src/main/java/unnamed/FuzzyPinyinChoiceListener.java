/*
 * Maps each row of the fuzzy-pinyin multi-choice dialog to its own boolean preference, writing the
 * row's new checked state through the settings editor.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;

public class FuzzyPinyinChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	final GuideSettingsBasic settings;
	public FuzzyPinyinChoiceListener(GuideSettingsBasic parent_activity) {
		settings = parent_activity;
	}

	/**
	 * item is the row position and which is its new checked state. Rows 0 to 11 each own one key,
	 * in case order, and any other position is ignored. This method only puts values and never
	 * calls commit, so they stay pending in the editor until a commit on it;
	 * SettingsSaveConfirmListener commits through the same getPrefsEditor accessor. Example:
	 * unchecking row 3 puts false under pref_fuzzy_n_l.
	 */
	@Override
	public void onClick(DialogInterface dialog, int item, boolean which) {
		// The position alone selects the key, so add or reorder dialog rows only together with
		// these cases.
		switch (item) {
			case 0:
				GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
						settings.getApplicationContext().getString(R.string.pref_fuzzy_z_zh), which);
				break;
			case 1:
				GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
						settings.getApplicationContext().getString(R.string.pref_fuzzy_c_ch), which);
				break;
			case 2:
				GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
						settings.getApplicationContext().getString(R.string.pref_fuzzy_s_sh), which);
				break;
			case 3:
				GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
						settings.getApplicationContext().getString(R.string.pref_fuzzy_n_l), which);
				break;
			case 4:
				GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
						settings.getApplicationContext().getString(R.string.pref_fuzzy_h_f), which);
				break;
			case 5:
				GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
						settings.getApplicationContext().getString(R.string.pref_fuzzy_r_l), which);
				break;
			case 6:
				GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
						settings.getApplicationContext().getString(R.string.pref_fuzzy_k_g), which);
				break;
			case 7:
				GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
						settings.getApplicationContext().getString(R.string.pref_fuzzy_ang_an), which);
				break;
			case 8:
				GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
						settings.getApplicationContext().getString(R.string.pref_fuzzy_eng_en), which);
				break;
			case 9:
				GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
						settings.getApplicationContext().getString(R.string.pref_fuzzy_ing_in), which);
				break;
			case 10:
				GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
						settings.getApplicationContext().getString(R.string.pref_fuzzy_iang_ian), which);
				break;
			case 11:
				GuideSettingsBasic.getPrefsEditor(settings).putBoolean(
						settings.getApplicationContext().getString(R.string.pref_fuzzy_uang_uan), which);
				break;
			default:
				break;
		}
	}
}
