/*
 * Data holder for one theme entry. The adapter writes row and position when it binds the entry,
 * and reads installed, packaged and key to choose which badges and the delete icon appear.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class ThemeInfo {
    public String version;
    public String name;
    public String rawName;
    public int protocol;
    public String key;
    public Drawable previewDrawable;
    public boolean packaged;
    public int row;
    public int position;
    public String author;
    public boolean installed;
    public String description;
    public Drawable thumbnailDrawable;
    public boolean pending = false;
    public String path;
    public String previewFile;
    public String folder;
    public String previewUrl;
    public boolean updatable;

    /**
     * Debug text with the raw name, path, installed flag and protocol.
     */
    public String toString() {
        return "item rawname = " + rawName + "  Path = " + path + " installed = " + installed + " protocol = " + protocol;
    }
}
