/*
 * Accepts names ending in ".ssf"; the match is case-sensitive and the directory argument is not
 * used.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

class SsfFileFilter implements FilenameFilter {
    final ThemeListManager owner;

    SsfFileFilter(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    public boolean accept(File dir, String filename) {
        return filename.endsWith(".ssf");
    }
}
