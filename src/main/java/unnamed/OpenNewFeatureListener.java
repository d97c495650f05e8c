/*
 * Replaces the basic settings screen with the new-feature screen: starts that activity, then
 * finishes the current one so it leaves the back stack.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.sohu.inputmethod.settings.guide.GuideSettingsBasic;
import com.sohu.inputmethod.settings.guide.GuideSettingsNewFeature;

public class OpenNewFeatureListener implements View.OnClickListener {

	final GuideSettingsBasic settings;
	public OpenNewFeatureListener(GuideSettingsBasic parent_activity) {
		settings = parent_activity;
	}

	@Override
	public void onClick(View v) {

		Intent newIntent = new Intent(settings,
				GuideSettingsNewFeature.class);
		settings.startActivity(newIntent);
		settings.finish();
	}
}
