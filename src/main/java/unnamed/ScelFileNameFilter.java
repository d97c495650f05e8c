/*
 * Filename filter that logs every name it sees and keeps only names ending in .scel for which the
 * tab's countChineseChars gives 15 or less.
 */
package unnamed;

import com.sohu.inputmethod.settings.CellDictManagerTab;

import java.io.File;
import java.io.FilenameFilter;

public class ScelFileNameFilter implements FilenameFilter {

    final CellDictManagerTab tab;

    public ScelFileNameFilter(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public boolean accept(File dir, String name) {
        CellDictManagerTab.logMessage("file name = " + name);
        // The suffix check is case-sensitive, so a name ending in .SCEL is rejected.
        return (name.endsWith(".scel") && (tab.countChineseChars(name) <= 15));
    }

}
