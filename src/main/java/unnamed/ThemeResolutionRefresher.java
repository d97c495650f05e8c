/*
 * Runnable that marks a refresh as pending and calls ExtractSystemTheme.extract into the theme
 * directory when the current screen resolution differs from the one stored in preferences. It then
 * refreshes the theme list.
 */
package unnamed;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME.ExtractSystemTheme;

class ThemeResolutionRefresher implements Runnable {
    final ThemeListManager owner;

    ThemeResolutionRefresher(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    @Override
    public void run() {
        this.owner.logDebug("running to refreshing the theme list ......");
        this.owner.refreshPending = true;
        String savedResolution = this.owner.prefs.getString(this.owner.appContext.getString(R.string.pref_resolution), "");
        String currentResolution = Environment.sysResolution;
        // With no saved value the empty default also differs, so extraction runs; committing the
        // new resolution makes later runs skip it until the resolution changes.
        if (!savedResolution.equals(currentResolution)) {
            ExtractSystemTheme.extract(this.owner.appContext, Environment.sysResolution, Environment.sogouThemeDirPath);
            this.owner.prefsEditor.putString(this.owner.appContext.getString(R.string.pref_resolution), currentResolution);
            this.owner.prefsEditor.commit();
        }
        this.owner.refreshThemeList();
    }
}
