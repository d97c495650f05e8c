package unnamed;

/**
 * Marks the constructor of LineBreakParams that AutoLineBreakView calls; it carries nothing, and
 * callers pass null.
 */
public class LineBreakViewAccess {
}
