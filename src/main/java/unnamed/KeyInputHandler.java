/*
 * Composition callbacks that track an apostrophe buffer, a mode-code string and an input counter.
 * Every callback first sets mComposingSource to mSogouIMEComposingSource. Key input increments
 * inputCount, updates the buffer and codes, maps letters through the key mapper for one keyboard
 * type, and passes the key to the engine, refreshing or committing according to the result.
 * Composing end appends converted text, trims the codes or the pending list, then either flushes a
 * pending code or refreshes the controller. It finishes by refreshing the keyboard and composing
 * views.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.engine.IMEInterface;

public class KeyInputHandler implements CompositionListener
{
    final SogouIME ime;

        public KeyInputHandler(SogouIME ime)
    {
        this.ime = ime;
    }

    @Override
    public void onComposingEnd()
    {
        SogouIME.getImeInterface(ime).mComposingSource = SogouIME.getImeInterface(ime).mSogouIMEComposingSource;
        // Outside apostrophe mode, the converted text is added as a segment, with an apostrophe
        // first only when the buffer already holds text, and handwriting is marked active.
        if(SogouIME.isSegmentMode(ime) && !SogouIME.isApostropheMode(ime))
        {
            java.lang.CharSequence charsequence = SogouIME.convertSequence(ime, SogouIME.getComposingInfo(ime).getComposingText());
            SogouIME.setHandwritingActive(ime, true);
            if(SogouIME.getApostropheBuffer(ime).length() != 0)
                SogouIME.getApostropheBuffer(ime).append('\'');
            SogouIME.getApostropheBuffer(ime).append(charsequence);
        }
        // In segment mode, QWERTY keyboards adjust the mode codes, while any other keyboard drops
        // the last pending-list entry.
        if(SogouIME.isSegmentMode(ime))
            if(IMEInterface.isQwertyKeyboard(SogouIME.getImeStatusInfo(ime).keyboardType))
            {
                if(SogouIME.isCodeEnabled(ime))
                {
                    // While code is enabled, more than two codes lose the last one and fewer are
                    // cleared. For example, "100" becomes "10", but "10" becomes empty. Otherwise,
                    // a non-empty string collapses to "0".
                    if(SogouIME.getModeCodes(ime).length() > 2)
                        SogouIME.getModeCodes(ime).deleteCharAt(SogouIME.getModeCodes(ime).length() - 1);
                    else
                        SogouIME.getModeCodes(ime).setLength(0);
                } else
                if(SogouIME.getModeCodes(ime).length() != 0)
                {
                    SogouIME.getModeCodes(ime).setLength(0);
                    SogouIME.getModeCodes(ime).append("0");
                }
            } else
            if(SogouIME.getPendingList(ime).size() > 0)
                SogouIME.getPendingList(ime).remove(-1 + SogouIME.getPendingList(ime).size());
        if(SogouIME.getImeInterface(ime).mSourceFromSougIME)
        {
            // When mSourceFromSougIME is true, a pending code is flushed. When it is false, the
            // flag is set back to true and the input controller is refreshed instead.
            if(SogouIME.isPendingCommit(ime))
                SogouIME.flushPendingCode(ime);
        } else
        {
            SogouIME.getImeInterface(ime).mSourceFromSougIME = true;
            SogouIME.getInputController(ime).refresh();
        }
        SogouIME.refreshKeyboardView(ime);
        SogouIME.refreshComposingView(ime);
        // For contact pinyin whose keyboard setting isn't 1, the composing view is updated directly
        // against the input connection.
        if(SogouIME.getImeStatusInfo(ime).imeType == IMEInterface.IME_TYPE_CONTACT_PY && KeyboardTypeSettings.getKeyboardSetting(SogouIME.getImeStatusInfo(ime), SogouIME.getImeStatusInfo(ime).imeType) != 1 && SogouIME.getComposingView(ime) != null)
            SogouIME.getComposingView(ime).setComposingInfo(SogouIME.getComposingInfo(ime), ime.getCurrentInputConnection());
    }

    @Override
    public void onCandidateSelected(int i)
    {
        SogouIME.getImeInterface(ime).mComposingSource = SogouIME.getImeInterface(ime).mSogouIMEComposingSource;
        // Selecting a candidate only resets the source and redraws the keyboard view;
        // mSourceFromSougIME is left unchanged.
        SogouIME.refreshKeyboardView(ime);
    }

    @Override
    public void onKeyInput(int i, int ai[])
    {
        SogouIME.getImeInterface(ime).mComposingSource = SogouIME.getImeInterface(ime).mSogouIMEComposingSource;
        SogouIME.getImeInterface(ime).mSourceFromSougIME = true;
        SogouIME.getStatistics(ime).inputCount++;
        SogouIME.setPendingCommit(ime, true);
        int j;
        // j is the second argument to every handleInput call below: 1 when the candidate source is
        // on, else 0.
        if(SogouIME.isCandidateSourceOn(ime))
            j = 1;
        else
            j = 0;
        if(SogouIME.isSegmentMode(ime) && SogouIME.isApostropheMode(ime))
        {
            // In apostrophe mode, the handwriting flag is cleared and the converted text is
            // appended as a segment, after an apostrophe if the buffer already holds text.
            SogouIME.setHandwritingActive(ime, false);
            java.lang.CharSequence charsequence = SogouIME.convertSequence(ime, SogouIME.getComposingInfo(ime).getComposingText());
            if(SogouIME.getApostropheBuffer(ime).length() != 0)
                SogouIME.getApostropheBuffer(ime).append('\'');
            SogouIME.getApostropheBuffer(ime).append(charsequence);
        }
        if(SogouIME.isSegmentMode(ime) && IMEInterface.isQwertyKeyboard(SogouIME.getImeStatusInfo(ime).keyboardType))
            if(SogouIME.isCodeEnabled(ime))
            {
                // An empty code string is seeded with "1", then one code is appended: "1" if any
                // candidate entry's code equals the key, else "0". Example: entries with codes 97
                // and 98 and key 98 turn "" into "11".
                if(SogouIME.getModeCodes(ime).length() == 0)
                    SogouIME.getModeCodes(ime).append("1");
                boolean flag = false;
                if(SogouIME.getCandidateEntries(ime) != null)
                {
                    CandidateEntry acandidateentry[] = SogouIME.getCandidateEntries(ime);
                    int i1 = acandidateentry.length;
                    for(int k = 0; k < i1;)
                    {
                        if(acandidateentry[k].code == i)
                        {
                            flag = true;
                            break;
                        }
                        k++;
                    }

                }
                SogouIME.getModeCodes(ime).append(flag ? "1" : "0");
            } else
            if(SogouIME.getModeCodes(ime).length() != 1)
            {
                // When code is disabled, any string whose length is not one is reset to "0".
                SogouIME.getModeCodes(ime).setLength(0);
                SogouIME.getModeCodes(ime).append("0");
            }
        // For keyboard type IME_MODE_PY_CORRECT, lowercase 'a' to 'z' (97 to 122) go through the
        // key mapper before the engine; other keys go unmapped.
        if(SogouIME.getImeStatusInfo(ime).keyboardType == IMEInterface.IME_MODE_PY_CORRECT)
            if(i >= 97 && i <= 122)
            {
                // A non-zero engine result resets composing, then refreshes the composing view,
                // except that key code 39 commits the segment instead. A zero result only
                // refreshes the keyboard view.
                if(SogouIME.getImeInterface(ime).handleInput(SogouIME.getKeyMapper(ime).map(i), j) != 0)
                {
                    SogouIME.resetComposing(ime);
                    if(i != 39)
                        SogouIME.refreshComposingView(ime);
                    else
                        SogouIME.commitSegment(ime);
                } else
                {
                    SogouIME.refreshKeyboardView(ime);
                }
            } else
            if(SogouIME.getImeInterface(ime).handleInput(i, j) != 0)
            {
                // Keys outside the mapped range are handled the same way, but with the raw key
                // code.
                SogouIME.resetComposing(ime);
                if(i != 39)
                    SogouIME.refreshComposingView(ime);
                else
                    SogouIME.commitSegment(ime);
            } else
            {
                SogouIME.refreshKeyboardView(ime);
            }
        else
        if(SogouIME.getImeInterface(ime).handleInput(i, j) != 0)
        {
            // Other keyboard types take the same result handling, also with the raw key code.
            SogouIME.resetComposing(ime);
            if(i != 39)
                SogouIME.refreshComposingView(ime);
            else
                SogouIME.commitSegment(ime);
        } else
        {
            SogouIME.refreshKeyboardView(ime);
        }
        // The composing state is refreshed after every path.
        SogouIME.refreshComposingState(ime);
    }
}
