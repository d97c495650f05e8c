/*
 * Used for its side effect during a listing: for each subdirectory it loads that folder's
 * theme.ini under the folder's name, and it rejects every entry, so the listing returns nothing.
 */
package unnamed;

import com.sohu.inputmethod.thememanager.UserThemeManager;

import java.io.File;
import java.io.FileFilter;

public class ThemeDirectoryFilter implements FileFilter {
    final UserThemeManager manager;
    public ThemeDirectoryFilter(UserThemeManager manager) {
        this.manager = manager;
    }
    
    public boolean accept( File file)
    {
        if(file.isDirectory())
        {
            UserThemeManager.loadThemeConfig(this.manager, (new StringBuilder(file.getAbsolutePath())).append(File.separator).append("theme.ini").toString(), file.getName());
        }
        return false;
    }
}
