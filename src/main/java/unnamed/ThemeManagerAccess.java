package unnamed;

/**
 * Marks the constructors of CustomThemeManager's theme records that CustomThemeManager calls; it
 * carries nothing, and callers pass null.
 */
public class ThemeManagerAccess {
}
