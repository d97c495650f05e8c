/*
 * Accepts only names ending in ".ssf", matched case-sensitively, and logs each checked name
 * through the owner's debug logger.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class LoggingSsfFileFilter implements FilenameFilter {
    final ThemeListManager owner;

    LoggingSsfFileFilter(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    public boolean accept(File dir, String filename) {
        this.owner.logDebug("file name = " + filename);
        return filename.endsWith(".ssf");
    }
}
