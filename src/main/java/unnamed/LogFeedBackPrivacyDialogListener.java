/*
 * Shows the privacy declaration dialog with a fixed message and stores the shown dialog on the
 * activity through setDialog. Its OK button is handled by LogPrivacyDialogDismissListener, which
 * just dismisses it.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.LogFeedBackActivity;

public class LogFeedBackPrivacyDialogListener implements View.OnClickListener {
    private final LogFeedBackActivity activity;

    public LogFeedBackPrivacyDialogListener(LogFeedBackActivity logFeedBackActivity)
    {
        activity = logFeedBackActivity;
    }

    @Override
    public void onClick(View view)
    {
        // Each click builds a new dialog and replaces whichever one was stored before.
        LogFeedBackActivity.setDialog(activity, (new AlertDialog.Builder(activity)).setIcon(R.drawable.logo).setTitle(R.string.txt_privacy_declaration).setMessage(R.string.txt_privacy).setPositiveButton(R.string.ok,  new LogPrivacyDialogDismissListener(this)).show());
    }
}
