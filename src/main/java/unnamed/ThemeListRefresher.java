/*
 * Runnable that marks a refresh as pending, replaces allThemes with a new empty list, and then
 * scans the local theme files through loadLocalThemeFiles.
 */
package unnamed;

import java.util.ArrayList;

class ThemeListRefresher implements Runnable {
    final ThemeListManager owner;

    ThemeListRefresher(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    @Override
    public void run() {
        this.owner.logDebug("running to refreshing the theme list ...sd...");
        this.owner.refreshPending = true;
        if (this.owner.allThemes != null) {
            this.owner.allThemes.clear();
        }
        this.owner.allThemes = null;
        this.owner.allThemes = new ArrayList<>();
        this.owner.loadLocalThemeFiles();
    }
}
