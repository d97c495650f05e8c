/*
 * Deletes each entry the listing visits, with directories going through ZipUtil.deleteDir, and
 * accepts none, so the filtered listing comes back empty.
 */
package unnamed;

import com.sohu.util.ZipUtil;

import java.io.File;
import java.io.FileFilter;

public final class DeleteFilesFilter implements FileFilter {
    @Override // java.io.FileFilter
    public boolean accept(File pathname) {
        if (pathname.isDirectory()) {
            ZipUtil.deleteDir(pathname);
            return false;
        }
        pathname.delete();
        return false;
    }
}
