package unnamed;

import android.support.v4.view.KeyEventCompatHoneycomb;

/**
 * Both checks go to the support library's Honeycomb KeyEvent helpers instead of masking bits here.
 */
public class MetaStateCompat implements MetaStateMatcher {
    @Override // unnamed.MetaStateMatcher
    public boolean matchesModifiers(int metaState, int modifiers) {
        return KeyEventCompatHoneycomb.metaStateHasModifiers(metaState, modifiers);
    }

    @Override // unnamed.MetaStateMatcher
    public boolean hasNoModifiers(int metaState) {
        return KeyEventCompatHoneycomb.metaStateHasNoModifiers(metaState);
    }
}
