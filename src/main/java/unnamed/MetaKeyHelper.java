/*
 * Matches Android-style meta-state masks by plain bit arithmetic, as the alternative to the
 * KeyEvent helpers. Input state is first normalized, then each generic/side bit pair is reconciled
 * against the requested modifiers before an exact compare.
 */
package unnamed;

public class MetaKeyHelper implements MetaStateMatcher {
    /**
     * Requesting the generic bit drops both side bits from the state, so either side matches.
     * Requesting a side bit drops the generic bit, so that side must match exactly. Requesting
     * both throws.
     */
    private static int clearBits(int state, int metaState, int bit, int leftBit, int rightBit) {
        boolean bitSet = (metaState & bit) != 0;
        boolean anySet = (metaState & (leftBit | rightBit)) != 0;
        if (bitSet) {
            if (anySet) {
                throw new IllegalArgumentException("bad arguments");
            }
            state &= (leftBit | rightBit) ^ (-1);
        } else if (anySet) {
            state &= bit ^ (-1);
        }
        return state;
    }

    public int normalizeModifiers(int metaState) {
        if ((metaState & 192) != 0) {
            metaState |= 1;
        }
        if ((metaState & 48) != 0) {
            metaState |= 2;
        }
        // Also clears bit 8 and every bit above 255, e.g. 0x1C0 becomes 0xC1.
        return metaState & 247;
    }

    @Override // unnamed.MetaStateMatcher
    public boolean matchesModifiers(int metaState, int modifiers) {
        // Example: state 64 normalizes to 65. With modifiers 1 the side bits are dropped, leaving
        // 1. The second pair is unchanged, and 1 == 1 gives true.
        int metaState2 = normalizeModifiers(metaState) & 247;
        int metaState3 = clearBits(metaState2, modifiers, 1, 64, 128);
        return clearBits(metaState3, modifiers, 2, 16, 32) == modifiers;
    }

    @Override // unnamed.MetaStateMatcher
    public boolean hasNoModifiers(int metaState) {
        return (normalizeModifiers(metaState) & 247) == 0;
    }
}
