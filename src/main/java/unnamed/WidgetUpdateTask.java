/*
 * Runs as a TimerTask that hides one view and shows another in a prepared RemoteViews, then pushes
 * it to every widget instance of ThemeWidgetProvider. All inputs are fixed at construction.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.sohu.inputmethod.widget.ThemeWidgetProvider;

import java.util.TimerTask;

public class WidgetUpdateTask extends TimerTask {
    final Context context;
    final int hiddenViewId;
    final RemoteViews remoteViews;
    final ThemeWidgetProvider widgetProvider;
    final int visibleViewId;

    public WidgetUpdateTask(ThemeWidgetProvider themeWidgetProvider, RemoteViews remoteViews, int hiddenViewId, int visibleViewId, Context context) {
        this.widgetProvider = themeWidgetProvider;
        this.remoteViews = remoteViews;
        this.hiddenViewId = hiddenViewId;
        this.visibleViewId = visibleViewId;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public void run() {
        // 8 is View.GONE and 0 is View.VISIBLE, so the hidden view takes no space.
        this.remoteViews.setViewVisibility(this.hiddenViewId, 8);
        this.remoteViews.setViewVisibility(this.visibleViewId, 0);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
        // The whole RemoteViews replaces each instance's layout, so it must already hold every
        // other setting the widget needs.
        appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(this.context, (Class<?>) ThemeWidgetProvider.class)), this.remoteViews);
    }
}
