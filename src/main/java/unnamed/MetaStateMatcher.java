/*
 * Declares two checks on a key meta state: a match against given modifier bits, and no modifiers
 * held.
 */
package unnamed;

/**
 * Tests a KeyEvent meta state against modifier bits (KeyEvent.META_*).
 */
public interface MetaStateMatcher {
    boolean matchesModifiers(int metaState, int modifiers);

    boolean hasNoModifiers(int metaState);
}
