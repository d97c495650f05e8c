/*
 * Receives the codes NetworkCheckThread posts. Code 0 broadcasts the widget update action, 1
 * reloads themes, 2 broadcasts the notice action ending in 1, and 3 the one ending in 0; any other
 * code is ignored. Every broadcast is an explicit intent naming ThemeWidgetProvider, so it reaches
 * that receiver class in this app.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.sohu.inputmethod.widget.ThemeWidgetProvider;

public class ThemeWidgetHandler extends Handler {
    final ThemeWidgetProvider widgetProvider;

    /**
     * The implicit no-argument Handler constructor binds to the creating thread's Looper, so that
     * thread must have one, and handleMessage runs there.
     */
    public ThemeWidgetHandler(ThemeWidgetProvider themeWidgetProvider) {
        this.widgetProvider = themeWidgetProvider;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        ThemeWidgetProvider.logMessage(this.widgetProvider, "[Handler]");
        switch (msg.what) {
            case 0:
                ThemeWidgetProvider.logMessage(this.widgetProvider, "handler msg refresh widget view");
                // A null theme list is only logged; the refresh broadcast is still sent.
                if (ThemeWidgetProvider.getThemes() == null) {
                    ThemeWidgetProvider.logMessage(this.widgetProvider, "aaaaaaaaaaaaaaaaaaaaaaaa");
                }
                Intent intent = new Intent(ThemeWidgetProvider.getContext(this.widgetProvider), (Class<?>) ThemeWidgetProvider.class);
                intent.setAction("com.sohu.inputmethod.skinwidget.update");
                ThemeWidgetProvider.getContext(this.widgetProvider).sendBroadcast(intent);
                return;
            case 1:
                ThemeWidgetProvider.logMessage(this.widgetProvider, "handler msg try to load again");
                // arg1 becomes the boolean flag; NetworkCheckThread sets it to 1 when retrying,
                // giving true.
                ThemeWidgetProvider.loadThemesFor(this.widgetProvider, msg.arg1 > 0);
                return;
            case 2:
                ThemeWidgetProvider.logMessage(this.widgetProvider, "handler msg show notice");
                Intent showIntent = new Intent(ThemeWidgetProvider.getContext(this.widgetProvider), (Class<?>) ThemeWidgetProvider.class);
                showIntent.setAction("com.sohu.inputmethod.skinwidget.click.NOTICE.1");
                ThemeWidgetProvider.getContext(this.widgetProvider).sendBroadcast(showIntent);
                return;
            case 3:
                ThemeWidgetProvider.logMessage(this.widgetProvider, "handler msg dismiss notice");
                Intent hideIntent = new Intent(ThemeWidgetProvider.getContext(this.widgetProvider), (Class<?>) ThemeWidgetProvider.class);
                hideIntent.setAction("com.sohu.inputmethod.skinwidget.click.NOTICE.0");
                ThemeWidgetProvider.getContext(this.widgetProvider).sendBroadcast(hideIntent);
                return;
            default:
                return;
        }
    }
}
