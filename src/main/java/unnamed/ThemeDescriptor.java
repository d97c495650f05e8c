/*
 * Plain holder for a custom theme's name, author, version and color strings, tied to the manager
 * that created it; the public constructor just forwards the manager.
 */
package unnamed;

import com.sohu.inputmethod.thememanager.CustomThemeManager;

public class ThemeDescriptor {
    public String author;
    public String firstColor;
    public String name;
    public String pinyinColor;
    final CustomThemeManager manager;
    public String version;
    public String zhongwenColor;

    private ThemeDescriptor(CustomThemeManager customthememanager)
    {
        manager = customthememanager;
    }

    public ThemeDescriptor(CustomThemeManager customthememanager, ThemeManagerAccess access)
    {
        this(customthememanager);
    }
}
