package unnamed;

import android.view.KeyEvent;

/**
 * Both checks go to KeyEvent's own helpers (added in Honeycomb) instead of masking bits here.
 */
public class MetaStateCompat implements MetaStateMatcher {
    @Override // unnamed.MetaStateMatcher
    public boolean matchesModifiers(int metaState, int modifiers) {
        return KeyEvent.metaStateHasModifiers(metaState, modifiers);
    }

    @Override // unnamed.MetaStateMatcher
    public boolean hasNoModifiers(int metaState) {
        return KeyEvent.metaStateHasNoModifiers(metaState);
    }
}
