/*
 * Plain data holder with four public fields and no logic; nothing here sets the bitmap or checks
 * the urls.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * One theme of the theme widget's feed: its picture, where to get the theme, and its title.
 */
public class ThemeItem {
    public String picUrl;
    public String downloadUrl;
    public String title;
    public Bitmap bitmap;
}
