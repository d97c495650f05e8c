/*
 * Each click starts the system input method settings screen, using the setup guide activity as the
 * context. No component is named, so the platform picks the settings screen.
 */
package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.sohu.inputmethod.settings.guide.SettingGuideActivity;

/**
 * Step 1 of the setup guide: opens the system's input-method settings, where the user enables
 * this input method. The guide's buttons are refreshed when the user comes back (onResume).
 */
public class SelectClickListener implements View.OnClickListener {

    final SettingGuideActivity activity;

    public SelectClickListener(SettingGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
    }
}
