/*
 * Runs the hot-dictionary update off the main thread and reports the outcome to the provider's
 * handler as message codes, which ThemeWidgetHandler turns into broadcasts or a reload. Only a
 * return of 7 from updateHotDict counts as success. Success resets the slide count to 2. Each
 * failure spends one unit of that count on a reload request, and a failure at zero asks for the
 * notice to be shown.
 */
package unnamed;

import android.os.Message;

import com.sohu.inputmethod.widget.ThemeWidgetProvider;

public class NetworkCheckThread extends Thread {
    final ThemeWidgetProvider widgetProvider;

    public NetworkCheckThread(ThemeWidgetProvider themeWidgetProvider) {
        this.widgetProvider = themeWidgetProvider;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        HotDictUpdater updater = new HotDictUpdater(ThemeWidgetProvider.getContext(this.widgetProvider));
        // The new updater is stored on the provider first, and the update call below reads it back
        // through getStore.
        ThemeWidgetProvider.setStore(this.widgetProvider, updater);
        if (ThemeWidgetProvider.getStore(this.widgetProvider).updateHotDict() == 7) {
            ThemeWidgetProvider.logMessage(this.widgetProvider, "internet connection suceess");
            ThemeWidgetProvider.setSlideCount(2);
            if (ThemeWidgetProvider.hasLocalThemesOf(this.widgetProvider)) {
                ThemeWidgetProvider.setThemes(ThemeWidgetProvider.getConnection(this.widgetProvider).getThemeItems());
                // Codes 3 then 0 are queued with zero delay on the same handler, so the notice is
                // dismissed before the widget refresh broadcast.
                ThemeWidgetProvider.getHandler(this.widgetProvider).sendMessageDelayed(Message.obtain(ThemeWidgetProvider.getHandler(this.widgetProvider), 3), 0L);
                ThemeWidgetProvider.getHandler(this.widgetProvider).sendMessageDelayed(Message.obtain(ThemeWidgetProvider.getHandler(this.widgetProvider), 0), 0L);
                return;
            }
            return;
        }
        ThemeWidgetProvider.logMessage(this.widgetProvider, "internet connection failed !!!");
        if (ThemeWidgetProvider.getSlideCount() > 0) {
            ThemeWidgetProvider.logMessage(this.widgetProvider, "retry ing ...");
            ThemeWidgetProvider.decrementSlideCount();
            // Code 1 with arg1 set to 1 makes the handler call loadThemesFor with true.
            Message reloadObj = Message.obtain(ThemeWidgetProvider.getHandler(this.widgetProvider), 1);
            reloadObj.arg1 = 1;
            ThemeWidgetProvider.getHandler(this.widgetProvider).sendMessageDelayed(reloadObj, 0L);
            return;
        }
        ThemeWidgetProvider.logMessage(this.widgetProvider, "internet is unavilable ...");
        // Code 2 is sent only once the slide count has reached zero.
        ThemeWidgetProvider.getHandler(this.widgetProvider).sendMessageDelayed(Message.obtain(ThemeWidgetProvider.getHandler(this.widgetProvider), 2), 0L);
    }
}
