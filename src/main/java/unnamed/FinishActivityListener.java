/*
 * Closes the contact guide screen on click by calling finish, without starting another activity.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.guide.GuideSettingsContact;

public class FinishActivityListener implements View.OnClickListener {

	final GuideSettingsContact contact;
	public FinishActivityListener(GuideSettingsContact parent_activity) {
		contact = parent_activity;
	}

	@Override
	public void onClick(View v) {
		contact.finish();
	}
}
