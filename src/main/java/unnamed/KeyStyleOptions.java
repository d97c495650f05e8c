/*
 * Carries the style variant, default 0, that style constructors copy.
 */
package unnamed;

public class KeyStyleOptions {
    public int styleVariant = 0;
}
