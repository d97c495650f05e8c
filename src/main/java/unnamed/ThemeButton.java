/*
 * Key and value pair tied to a CustomThemeManager. The constructor stores the manager and both
 * strings, and no method here reads them.
 */
package unnamed;

import com.sohu.inputmethod.thememanager.CustomThemeManager;

public class ThemeButton {
    final CustomThemeManager manager;
    public String key;
    public String value;

    /**
     * Both fields end up exactly as passed; the null assignments are overwritten.
     */
    public ThemeButton(CustomThemeManager customthememanager, String s, String s1)
    {
        manager = customthememanager;
        key = null;
        value = null;
        key = s;
        value = s1;
    }
}
