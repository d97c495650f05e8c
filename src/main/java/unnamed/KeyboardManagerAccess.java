package unnamed;

/**
 * Marks the constructors of KeyboardManager's loaders that KeyboardManager calls; it carries
 * nothing, and callers pass null.
 */
public class KeyboardManagerAccess {
}
