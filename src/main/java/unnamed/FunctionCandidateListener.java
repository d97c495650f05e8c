package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;

/**
 * Listener for the cells of the function bar (IMEFunctionCandidateView): -1 is a touch going
 * down, 1 the microphone cell, which opens the voice keyboard as a key naming it does (its
 * KEYBOARD goes to onText), 2 the multimedia cell, which opens the multimedia selecter.
 */
public class FunctionCandidateListener implements CandidateFilter {
    final SogouIME ime;

    public FunctionCandidateListener(SogouIME ime) {
        this.ime = ime;
    }

    @Override
    public boolean matchesPrefix(int position, CharSequence text) {
        switch (position) {
        case -1:
            ime.playKeyFeedback(0);
            break;
        case 1:
            ime.onText("VOICE");
            break;
        case 2:
            ime.showMultiMediaSelecter();
            break;
        }
        return true;
    }

    @Override
    public boolean matchesSuffix(int position, CharSequence text) {
        return false;
    }

    @Override
    public boolean matchesInfix(int position, CharSequence text) {
        return false;
    }
}
