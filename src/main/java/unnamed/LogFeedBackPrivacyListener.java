/*
 * Shows a dialog under the privacy declaration title whose body is the "Logs" string extra of the
 * intent that started the activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.LogFeedBackActivity;

public class LogFeedBackPrivacyListener implements View.OnClickListener {
    private final LogFeedBackActivity activity;

    public LogFeedBackPrivacyListener(LogFeedBackActivity logfeedbackactivity)
    {
        activity = logfeedbackactivity;
    }

    /**
     * If the intent has no such extra, getStringExtra returns null and the dialog gets a null
     * message; unlike the fixed privacy dialog, this one is not stored on the activity.
     */
    @Override
    public void onClick(View view)
    {
        (new AlertDialog.Builder(activity)).setIcon(R.drawable.logo).setTitle(R.string.txt_privacy_declaration).setMessage(activity.getIntent().getStringExtra("Logs")).setPositiveButton(R.string.ok,  new LogDialogDismissListener(this)).show();
    }
}
