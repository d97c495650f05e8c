/*
 * Orders ThemeFileInfo records newest first by lastModified: for 200 and 100, compare returns -1,
 * so 200 sorts first, and equal times return 0.
 */
package unnamed;

import java.util.Comparator;

class DescendingRecordComparator implements Comparator {
    DescendingRecordComparator(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    public int compare(Object lhs, Object rhs) {
        long l1 = ((ThemeFileInfo) lhs).lastModified;
        long l2 = ((ThemeFileInfo) rhs).lastModified;
        if (l1 == l2) {
            return 0;
        } else if (l1 > l2) {
            return -1;
        } else {
            return 1;
        }
    }

    final ThemeListManager owner;
}
