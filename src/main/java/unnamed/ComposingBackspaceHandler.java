/*
 * Reacts to the end of composing. If composing text exists, it drops the last character and
 * redisplays the rest. If there is none, it resets input or finishes composing, depending on
 * whether the composing source is active. The candidate and key callbacks do nothing.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.engine.IMEInterface;

public class ComposingBackspaceHandler
implements CompositionListener
{
	final SogouIME ime;
    public ComposingBackspaceHandler(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public void onCandidateSelected(int i)
    {
    }

    @Override
    public void onComposingEnd()
    {
        // E.g. composing text "abc" has length 3 and becomes "ab"; a length of 0 skips the removal
        // entirely.
        int length = SogouIME.getComposingInfo(ime).getComposingText().length();
        if(length != 0)
        {
            // Handwriting commit data is cleared on every removal, before the text is shortened.
            SogouIME.getImeInterface(ime).mHWCommitedData = null;
            SogouIME.getComposingInfo(ime).setComposingText(SogouIME.getComposingInfo(ime).getComposingText().subSequence(0, length - 1));
            ime.getCurrentInputConnection();
            // Inline composing updates the composing view. Otherwise the text entry callback is
            // updated only while the composing popup exists and is not showing.
            if(SogouIME.isInlineComposing(ime))
            {
                if(SogouIME.getComposingView(ime) != null)
                	SogouIME.getComposingView(ime).setComposingInfo(SogouIME.getComposingInfo(ime), ime.getCurrentInputConnection());
            } else if(SogouIME.getComposingPopup(ime) != null && !SogouIME.getComposingPopup(ime).isShowing())
            {
                if(SogouIME.getTextEntryCallback(ime) != null)
                {
                	SogouIME.getTextEntryCallback(ime).update(SogouIME.getComposingInfo(ime));
                } else
                if(SogouIME.getTextEntryCallback(ime) != null)
                {
                	SogouIME.getTextEntryCallback(ime).update(SogouIME.getComposingInfo(ime), false);
                }
            }
            if(IMEInterface.isHandwritingIME(SogouIME.getImeStatusInfo(ime).inputLog) && SogouIME.getComposingView(ime) != null)
            {
                SogouIME.getComposingView(ime).setComposingInfo(SogouIME.getComposingInfo(ime), ime.getCurrentInputConnection());
            }
            // Input is reset after each removal, just as in the inactive-source case below.
            ime.resetInput();
        } else if(!SogouIME.getComposingState(ime).isSourceActive())
        {
            ime.resetInput();
        } else
        {
            SogouIME.finishComposing(ime);
        }
    }

    @Override
    public void onKeyInput(int i, int keyCodes[])
    {
    }
}
