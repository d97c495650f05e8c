/*
 * Filename filter that logs each name and accepts it only if it ends in .scel and
 * countChineseChars on the tab returns no more than 15.
 */
package unnamed;

import com.sohu.inputmethod.settings.CellDictManagerTab;

import java.io.File;
import java.io.FilenameFilter;

public class ScelFileSizeFilter implements FilenameFilter {

    final CellDictManagerTab tab;

    public ScelFileSizeFilter(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public boolean accept(File dir, String name) {
        CellDictManagerTab.logMessage("file name = " + name);
        // The directory argument is not read; only the name decides.
        return (name.endsWith(".scel") && (tab.countChineseChars(name) <= 15));
    }

}
