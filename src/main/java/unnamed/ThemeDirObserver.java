/*
 * Watches a directory for created, moved-in or deleted entries and for moves of the directory
 * itself, and schedules a theme list reload through message 4.
 */
package unnamed;

import android.os.FileObserver;

class ThemeDirObserver extends FileObserver {
    final ThemeListManager owner;

    ThemeDirObserver(ThemeListManager themeListManager, String path) {
        super(path, FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVE_SELF);
        this.owner = themeListManager;
    }

    public void release() {
        super.finalize();
    }

    @Override
    public void onEvent(int event, String path) {
        // Reacts only to .ssf names while no scan is running and ignores names ending in
        // lastThemeName; an empty lastThemeName ignores nothing, a null one blocks every event.
        if (path != null && !path.equals("") && path.endsWith(".ssf") && !this.owner.scanningSsf && this.owner.lastThemeName != null && (this.owner.lastThemeName.equals("") || !path.endsWith(this.owner.lastThemeName))) {
            // Removing the queued message first debounces bursts: several events within 2000 ms
            // give one reload.
            this.owner.uiHandler.removeMessages(4);
            this.owner.uiHandler.sendEmptyMessageDelayed(4, 2000);
        }
    }
}
