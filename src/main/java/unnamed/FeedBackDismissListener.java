/*
 * Dialog button handler that cancels the feedback task stored on the activity; it expects
 * FeedBackCommitListener to have stored that task earlier.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.FeedBackActivity;

public class FeedBackDismissListener implements android.content.DialogInterface.OnClickListener
{

    private final FeedBackActivity activity;

    public FeedBackDismissListener(FeedBackActivity feedbackactivity)
    {
        activity = feedbackactivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int index)
    {
        FeedBackActivity.getTask(activity).cancel();
    }
}
