/*
 * Composition callbacks that keep the IME's segment state, mode-code string and case handling in
 * step with key input. Each callback first sets the interface's mComposingSource to
 * mSogouIMEComposingSource. Key input updates the composing text and mode codes, chooses upper or
 * lower case, and sends the character either to the engine or straight to the editor. Candidate
 * selection sets mSourceFromSougIME to true. When composing ends, the mode codes are trimmed. If
 * mSourceFromSougIME is true, auto-space follows the pending-commit flag; otherwise the flag is
 * set back to true and the input controller is refreshed.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;
import com.evrovan.inputmethod.mi.TextEntryState;
import com.sohu.inputmethod.engine.IMEInterface;

/**
 * Handles compose commit for SogouIME.
 */
public class ComposeCommitHandler implements CompositionListener {

    final SogouIME ime;

    public ComposeCommitHandler(SogouIME ime) {
        this.ime = ime;
    }

    @Override
    public void onComposingEnd() {
        SogouIME.getImeInterface(ime).mComposingSource = SogouIME.getImeInterface(ime).mSogouIMEComposingSource;
        // In segment mode with no segment selected, the converted composing text is appended as a
        // new segment. It is preceded by an apostrophe only when the buffer already holds text,
        // and a null or empty conversion adds nothing.
        if (SogouIME.isSegmentMode(ime) && !SogouIME.hasSegmentSelected(ime)) {
            CharSequence sequence = SogouIME.convertSequence(ime, SogouIME.getComposingInfo(ime).getComposingText());
            if (sequence != null && sequence.length() > 0) {
                SogouIME.setComposingFlag(ime, true);
                if (SogouIME.getComposingText(ime).length() > 0)
                    SogouIME.getComposingText(ime).append('\'');
                SogouIME.getComposingText(ime).append(sequence);
            }
        }
        if (SogouIME.isSegmentMode(ime) && IMEInterface.isQwertyKeyboard(SogouIME.getImeStatusInfo(ime).keyboardType)) {
            if (SogouIME.isDeleting(ime)) {
                // While deleting, the last code is dropped only when more than two codes remain;
                // otherwise all codes are cleared. For example, "101" becomes "10", but "10"
                // becomes empty. When not deleting, any non-empty string collapses to "0".
                if (SogouIME.getModeCodes(ime).length() > 2)
                    SogouIME.getModeCodes(ime).deleteCharAt(SogouIME.getModeCodes(ime).length() - 1);
                else
                    SogouIME.getModeCodes(ime).setLength(0);
            } else if (SogouIME.getModeCodes(ime).length() != 0) {
                SogouIME.getModeCodes(ime).setLength(0);
                SogouIME.getModeCodes(ime).append("0");
            }
        }
        if (SogouIME.getImeInterface(ime).mSourceFromSougIME) {
            // Auto-space is turned on exactly when a commit is pending.
            SogouIME.setAutoSpace(ime, SogouIME.isPendingCommit(ime));
        } else {
            SogouIME.getImeInterface(ime).mSourceFromSougIME = true;
            SogouIME.getInputController(ime).refresh();
        }
    }

    @Override
    public void onCandidateSelected(int i) {
        SogouIME.getImeInterface(ime).mComposingSource = SogouIME.getImeInterface(ime).mSogouIMEComposingSource;
        SogouIME.getImeInterface(ime).mSourceFromSougIME = true;
        // The source flag is set to true here, so if it is still true when onComposingEnd runs,
        // that method takes the auto-space branch.
        SogouIME.sendKeyEvent(ime, i);
    }

    @Override
    public void onKeyInput(int i, int ai[]) {
        SogouIME.getImeInterface(ime).mComposingSource = SogouIME.getImeInterface(ime).mSogouIMEComposingSource;
        SogouIME.getImeInterface(ime).mSourceFromSougIME = true;
        SogouIME.getCurrentDisplayMode(ime, 0);
        // When a segment is already selected, the composing flag is cleared and the converted text
        // is appended after an apostrophe, even when the buffer is empty.
        if (SogouIME.isSegmentMode(ime) && SogouIME.hasSegmentSelected(ime)) {
            SogouIME.setComposingFlag(ime, false);
            CharSequence sequence = SogouIME.convertSequence(ime, SogouIME.getComposingInfo(ime).getComposingText());
            SogouIME.getComposingText(ime).append('\'').append(sequence);
        }
        if (SogouIME.isSegmentMode(ime) && IMEInterface.isQwertyKeyboard(SogouIME.getImeStatusInfo(ime).keyboardType)) {
            if (SogouIME.isDeleting(ime)) {
                // While deleting, an empty mode-code string is first seeded with "1". One more
                // code is then appended: "1" if any current candidate entry's code equals the key,
                // else "0". For example, an empty string and a matching key give "11".
                if (SogouIME.getModeCodes(ime).length() == 0)
                    SogouIME.getModeCodes(ime).append("1");
                boolean flag = false;
                if (SogouIME.getCandidateEntries(ime) != null) {
                    CandidateEntry acandidateentry[] = SogouIME.getCandidateEntries(ime);
                    int k = acandidateentry.length;
                    for (int l = 0; l < k; l++) {
                        if (acandidateentry[l].code != i)
                            continue;
                        flag = true;
                        break;
                    }

                }
                SogouIME.getModeCodes(ime).append(flag ? "1" : "0");
            }
            else
            if (SogouIME.getModeCodes(ime).length() != 1) {
                // When not deleting, any string that is not exactly one code long is reset to "0".
                SogouIME.getModeCodes(ime).setLength(0);
                SogouIME.getModeCodes(ime).append("0");
            }
        }
        SogouIME.setPendingCommit(ime, true);
        boolean flag1 = Character.isUpperCase(i);
        boolean flag2;
        // Upper case is forced when the key is already upper case. Otherwise, outside custom mode
        // with a keyboard view present, the shift-lock state decides; in every other case
        // isBuffered decides.
        if (flag1 || (!KeyboardTypeSettings.isCustomModeOf(SogouIME.getImeStatusInfo(ime)) && SogouIME.getKeyboardView(ime) != null ? SogouIME.getKeyboardView(ime).isShiftLocked() : SogouIME.isBuffered(ime)))
            flag2 = true;
        else
            flag2 = false;
        if (flag2)
            i = Character.toUpperCase(i);
        // In floating input, the key goes to the engine with 1 for upper case or 0 otherwise. A
        // non-zero result resets composing; zero restarts input for the current editor.
        if (SogouIME.isFloatingInput(ime)) {
            int i1;
            if (flag2)
                i1 = 1;
            else
                i1 = 0;
            if (SogouIME.getImeInterface(ime).handleInput(i, i1) != 0)
                SogouIME.resetComposing(ime);
            else
                SogouIME.startInputForEditor(ime, ime.getCurrentInputEditorInfo());
        } else {
            // Outside floating input, the character is sent directly and input is restarted for
            // the editor.
            ime.sendKeyChar((char)i);
            SogouIME.startInputForEditor(ime, ime.getCurrentInputEditorInfo());
        }
        SogouIME.refreshComposingState(ime);
        // TextEntryState receives the final character, upper-cased if case was forced.
        TextEntryState.typedCharacter((char)i, SogouIME.isModeActive(ime, i));
    }
}
