/*
 * One object is both the click handler and the thread body. A click starts a new thread that runs
 * uploadLogs on the activity, then finishes the activity without waiting for the upload.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.LogFeedBackActivity;

/**
 * Send button of the crash report: sends the log off the main thread and closes the screen.
 */
public class SendLogClickListener implements View.OnClickListener, Runnable {
    private final LogFeedBackActivity activity;

    public SendLogClickListener(LogFeedBackActivity logFeedBackActivity) {
        activity = logFeedBackActivity;
    }

    @Override
    public void onClick(View view) {
        new Thread(this).start();
        activity.finish();
    }

    @Override
    public void run() {
        activity.uploadLogs();
    }
}
