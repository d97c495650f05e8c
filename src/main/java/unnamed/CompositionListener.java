package unnamed;

/**
 * Callback for composing events of the IME.
 */
public interface CompositionListener {

    /**
     * Called when composing ends.
     */
    public void onComposingEnd();

    /**
     * Called when a candidate is selected.
     * 
     * @param selection The selection index.
     */
    public void onCandidateSelected(int selection);

    /**
     * Called on a key input.
     *
     * @param keyEventCode The code of the key.
     * @param keyUnicodes  The character code(s) for the input event.
     */
    public void onKeyInput(int keyEventCode, int[] keyUnicodes);
}
