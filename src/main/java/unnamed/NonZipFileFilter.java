/*
 * Accepts regular files whose extension is not exactly "zip", and rejects directories.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

public final class NonZipFileFilter implements FileFilter {
    @Override // java.io.FileFilter
    public boolean accept(File pathname) {
        if (pathname.isFile()) {
            String name = pathname.getName();
            // 46 is '.'. With no dot, lastIndexOf gives -1, so the whole name is compared. The
            // check is case-sensitive, so "A.ZIP" is accepted.
            String extension = name.substring(name.lastIndexOf(46) + 1);
            return !extension.equals("zip");
        }
        return false;
    }
}
