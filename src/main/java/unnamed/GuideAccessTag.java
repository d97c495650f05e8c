package unnamed;

/**
 * Marks the constructors of Guide's listeners that Guide calls; it carries nothing, and callers
 * pass null.
 */
public class GuideAccessTag {
}
