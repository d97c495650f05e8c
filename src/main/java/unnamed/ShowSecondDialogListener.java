/*
 * Opens the settings screen's dialog with id 2 on click; the activity's dialog callbacks decide
 * what the dialog contains.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;

public class ShowSecondDialogListener implements View.OnClickListener {
	final GuideSettingsBasic settings;
	public ShowSecondDialogListener(GuideSettingsBasic parent_activity) {
		settings = parent_activity;
	}

	@Override
	public void onClick(View v) {
		settings.showDialog(2);
	}
}
