/*
 * Replaces the basic settings screen with the contact guide screen: starts that activity, then
 * finishes the current one so it leaves the back stack.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;
import com.sohu.inputmethod.settings.guide.GuideSettingsContact;

public class OpenContactListener implements View.OnClickListener {

	final GuideSettingsBasic settings;
	public OpenContactListener(GuideSettingsBasic parent_activity) {
		settings = parent_activity;
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(settings,
				GuideSettingsContact.class);
		settings.startActivity(intent);
		settings.finish();
	}
}
