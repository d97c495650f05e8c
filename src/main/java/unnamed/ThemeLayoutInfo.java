/*
 * Holds one theme element's position, size, alpha, images and color arrays, tied to the manager
 * that created it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.sohu.inputmethod.thememanager.CustomThemeManager;

public class ThemeLayoutInfo {
    public Rect bounds;
    public Rect clipBounds;
    public int height;
    public int alpha;
    public String imageName;
    public String imagePath;
    public Bitmap normalImage;
    public Bitmap landImage;
    public int normalColors[];
    public Bitmap pressedImage;
    public int pressedColors[];
    public int width;
    public int x;
    public int y;
    final CustomThemeManager manager;

    private ThemeLayoutInfo(CustomThemeManager customthememanager)
    {
        manager = customthememanager;
        imageName = null;
        normalImage = null;
        pressedImage = null;
        imagePath = null;
        normalColors = null;
        pressedColors = null;
        bounds = null;
        clipBounds = null;
    }

    public ThemeLayoutInfo(CustomThemeManager customthememanager, ThemeManagerAccess access)
    {
        this(customthememanager);
    }

    /**
     * Drops the normal image, both color arrays and both rectangles, but keeps the pressed and
     * landscape images, the image name and path, and the numeric fields.
     */
    public void releaseCache()
    {
        normalImage = null;
        normalColors = null;
        pressedColors = null;
        bounds = null;
        clipBounds = null;
    }
}
