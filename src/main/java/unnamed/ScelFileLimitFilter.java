/*
 * Filename filter that logs each offered name and accepts it only when it ends in .scel and the
 * tab's countChineseChars result for it is at most 15.
 */
package unnamed;

import com.sohu.inputmethod.settings.CellDictManagerTab;

import java.io.File;
import java.io.FilenameFilter;

public class ScelFileLimitFilter implements FilenameFilter {

    final CellDictManagerTab tab;

    public ScelFileLimitFilter(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public boolean accept(File dir, String name) {
        CellDictManagerTab.logMessage("file name = " + name);
        // A name counted at 16 is rejected even with the suffix.
        return (name.endsWith(".scel") && (tab.countChineseChars(name) <= 15));
    }

}
