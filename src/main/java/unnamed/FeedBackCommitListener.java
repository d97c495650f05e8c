/*
 * Handles the feedback form's submit button. It bumps a usage counter, copies the feedback and
 * contact fields into the activity, and rejects blank or over-long text with a toast. A valid
 * submission becomes a FeedbackRequest task, which is wrapped in a background Request that points
 * back at it. That request is queued on the BackgroundService unless one of the same type is
 * already queued. After a successful insert, the activity's handler gets message 5 when the
 * service's running request type is 5, and message 0 otherwise.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.FeedBackActivity;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class FeedBackCommitListener implements View.OnClickListener {
    private final FeedBackActivity activity;

    public FeedBackCommitListener(FeedBackActivity feedBackActivity)
    {
        activity = feedBackActivity;
    }

    @Override
    public void onClick(View view) {
        String s;
        FeedBackActivity.showText(activity, "commit click");
        ((UpgradeDictionary.StatisticsData.getInstance(activity.getApplicationContext())).candidatePopupWindow)++;
        // The field text is stored on the activity first, because every later check and the
        // request itself read these stored copies rather than the widgets.
        FeedBackActivity.setFeedbackContent(activity, FeedBackActivity.getFeedbackInput(activity).getText().toString());
        FeedBackActivity.setContactInfo(activity, FeedBackActivity.getContactInput(activity).getText().toString());
        StringBuilder stringbuilder = (new StringBuilder()).append("Feedback:")
                .append(FeedBackActivity.getFeedbackContent(activity));
        s = stringbuilder.append("&contact:").
                append(FeedBackActivity.getContactInfo(activity)).toString();
        FeedBackActivity.showText(activity, s);

        // Blank means null, empty or whitespace only, so "  " is rejected here just like "".
        if (FeedBackActivity.getFeedbackContent(activity) == null || FeedBackActivity.getFeedbackContent(activity).equals("")
                || FeedBackActivity.getFeedbackContent(activity).trim().equals(""))
        {
            FeedBackActivity.showText(activity, "empty feedback");
            Toast.makeText(activity, R.string.txt_empty_feedback, Toast.LENGTH_SHORT).show();
            return;
        }
        // The limit here is measured in chars with String.length.
        if (FeedBackActivity.getFeedbackContent(activity).length() > FeedBackActivity.getMaxLength())
        {
            Toast.makeText(activity, R.string.txt_max_words, Toast.LENGTH_SHORT).show();
            return;
        }
        // The task is kept on the activity so other listeners can reach it;
        // FeedBackDismissListener cancels it through the same getter.
        FeedBackActivity.setTask(activity, new FeedbackRequest(activity));
        FeedBackActivity.getTask(activity).setFeedback(FeedBackActivity.getFeedbackContent(activity));
        FeedBackActivity.getTask(activity).setContact(FeedBackActivity.getContactInfo(activity));
        FeedBackActivity.getTask(activity).setListener(activity);

        // Only one feedback request (type 7) may be queued at a time
        if (BackgroundService.getInstance(activity.getApplicationContext()).indexOfType(7) == -1)
        {
            FeedBackActivity.setRequest(activity, Request.Builder.build(7, null, null, null, FeedBackActivity.getTask(activity), false));
            // The task and the request hold references to each other, so the task can only be
            // given its request after the request has been built around it.
            FeedBackActivity.getTask(activity).setRequest(FeedBackActivity.getRequest(activity));
            FeedBackActivity.triggerProgressDialog(activity);
            // If the insert returns 0 or less, the progress dialog stays shown and no handler
            // message is sent.
            if (BackgroundService.getInstance(activity.getApplicationContext()).insertRequest(1, FeedBackActivity.getRequest(activity)) > 0)
            {
                if (BackgroundService.getInstance(activity).getBackgroundRunningRequestType() != 5)
                {
                    FeedBackActivity.getHandler(activity).sendEmptyMessage(0);
                } else
                {
                    FeedBackActivity.getHandler(activity).sendEmptyMessage(5);
                }
            }
        } else
        {
            // When this branch is taken, the newly built task stays stored on the activity but is
            // never queued.
            FeedBackActivity.showText(activity, "[[onCreate::onClick]] it's error for there is a feedback in background mode");
            return;
        }
    }
}
