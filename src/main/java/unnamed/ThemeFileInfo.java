/*
 * Records a theme file's name, directory and modification time; lastModified stays 0 when the file
 * does not exist.
 */
package unnamed;

import java.io.File;

final class ThemeFileInfo {
    final ThemeListManager owner;
    String directory = "";
    String fileName = "";
    long lastModified = 0;

    public ThemeFileInfo(ThemeListManager themeListManager, String name, String dirc) {
        this.owner = themeListManager;
        this.fileName = name;
        this.directory = dirc;
        // The name is appended directly, so the directory must end with a separator.
        File file = new File(dirc + fileName);
        if (file.exists()) {
            this.lastModified = file.lastModified();
        }
    }
}
