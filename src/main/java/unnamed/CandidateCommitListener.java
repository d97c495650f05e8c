/*
 * Forwards candidate-container callbacks to the IME. Only the prefix callback acts, and it always
 * returns true; the suffix and infix callbacks always return false.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;

/**
 * Listener for candidate commits in the candidate container.
 */
public class CandidateCommitListener implements CandidateFilter {

    final SogouIME ime;

    public CandidateCommitListener(SogouIME ime) {
        this.ime = ime;
    }

    @Override
    public boolean matchesPrefix(int position, CharSequence text) {
        // Position -1 only plays key feedback with argument 0; any other position commits the
        // given text through onCommitText.
        if (position == -1) {
            ime.playKeyFeedback(0);
        } else {
            ime.onCommitText(text);
        }
        return true;
    }

    @Override
    public boolean matchesSuffix(int position, CharSequence text) {
        return false;
    }

    @Override
    public boolean matchesInfix(int newLength, CharSequence returnedRuleName) {
        return false;
    }
}
