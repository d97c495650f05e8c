/*
 * Filename filter that accepts an entry only when it names an existing directory, so a listing
 * returns just the subfolders.
 */
package unnamed;

import com.evrovan.inputmethod.mi.Environment;

import java.io.File;
import java.io.FilenameFilter;

class DirectoryFilter implements FilenameFilter {
    final ThemeListManager owner;

    DirectoryFilter(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    public boolean accept(File dir, String filename) {
        // Parent and name are joined with the app's own separator constant; a missing entry or a
        // plain file is rejected.
        File theFile = new File(dir + Environment.fileSeparator + filename);
        if (theFile.exists() && theFile.isDirectory()) {
            return true;
        }
        return false;
    }
}
