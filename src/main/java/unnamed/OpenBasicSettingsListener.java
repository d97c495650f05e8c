/*
 * Replaces the contact guide screen with the basic settings screen: starts that activity, then
 * finishes the current one so it leaves the back stack.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;
import com.sohu.inputmethod.settings.guide.GuideSettingsContact;

public class OpenBasicSettingsListener implements View.OnClickListener {

	final GuideSettingsContact contact;
	public OpenBasicSettingsListener(GuideSettingsContact parent_activity) {
		contact = parent_activity;
	}

	@Override
	public void onClick(View v) {

		Intent newIntent = new Intent(contact,
				GuideSettingsBasic.class);
		contact.startActivity(newIntent);
		contact.finish();
	}
}
