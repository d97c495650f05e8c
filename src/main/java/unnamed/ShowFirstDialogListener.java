/*
 * Opens the settings screen's dialog with id 1 on click; the activity's dialog callbacks decide
 * what the dialog contains.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;

public class ShowFirstDialogListener implements View.OnClickListener {

	final GuideSettingsBasic settings;
	public ShowFirstDialogListener(GuideSettingsBasic parent_activity) {
		settings = parent_activity;
	}

	@Override
	public void onClick(View v) {
		settings.showDialog(1);
	}
}
