package unnamed;

import com.sohu.inputmethod.thememanager.CustomThemeManager;

public class ThemeDescriptor {
    public String author;
    public String name;
    final CustomThemeManager manager;
    public String version;

    private ThemeDescriptor(CustomThemeManager customthememanager)
    {
        manager = customthememanager;
    }

    /**
     * The access argument is unused; only the manager is kept.
     */
    public ThemeDescriptor(CustomThemeManager customthememanager, ThemeManagerAccess access)
    {
        this(customthememanager);
    }
}
