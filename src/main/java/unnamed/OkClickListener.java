/*
 * Closes the setup guide activity when its OK button is tapped.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.guide.SettingGuideActivity;

/**
 * Step 3 of the setup guide: the input method is enabled and the default, so OK closes the
 * guide (Back is blocked at this point).
 */
public class OkClickListener implements View.OnClickListener {

    final SettingGuideActivity activity;

    public OkClickListener(SettingGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // No result is set, so a caller that started the guide for a result gets RESULT_CANCELED.
        activity.finish();
    }
}
