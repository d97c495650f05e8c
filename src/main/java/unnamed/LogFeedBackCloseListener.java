/*
 * Close button for the log feedback screen: it increments a counter in the shared statistics data,
 * then finishes the activity. Nothing else is sent or saved here.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.LogFeedBackActivity;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class LogFeedBackCloseListener implements View.OnClickListener {
    public LogFeedBackCloseListener(LogFeedBackActivity logFeedBackActivity)
    {
        activity = logFeedBackActivity;
    }

    private final LogFeedBackActivity activity;

    @Override
    public void onClick(View view)
    {
        ((UpgradeDictionary.StatisticsData.getInstance(LogFeedBackActivity.getActivityContext(activity))).autoCapActive)++;
        activity.finish();
    }
}
