/*
 * Handles the end of composing by removing the final composing character and refreshing its
 * display. When no text is left to remove, it resets input if the composing source is inactive and
 * finishes composing otherwise. Candidate selection and key input are ignored.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.engine.IMEInterface;

public class ComposingDeleteHandler
implements CompositionListener
{
	final SogouIME ime;
    public ComposingDeleteHandler(SogouIME ime)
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
        // E.g. length 2 for "ab" keeps subSequence(0, 1), giving "a"; an empty composition skips
        // to the source check.
        int length = SogouIME.getComposingInfo(ime).getComposingText().length();
        if(length != 0)
        {
            // Handwriting commit data is set to null whenever a character is removed.
            SogouIME.getImeInterface(ime).mHWCommitedData = null;
            SogouIME.getComposingInfo(ime).setComposingText(SogouIME.getComposingInfo(ime).getComposingText().subSequence(0, length - 1));
            ime.getCurrentInputConnection();
            // The inline path refreshes the composing view. The popup path updates the text entry
            // callback only when the popup exists but is not showing.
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
            // Handwriting input also pushes the shortened composing info to the composing view.
            if(IMEInterface.isHandwritingIME(SogouIME.getImeStatusInfo(ime).inputLog) && SogouIME.getComposingView(ime) != null)
            {
                SogouIME.getComposingView(ime).setComposingInfo(SogouIME.getComposingInfo(ime), ime.getCurrentInputConnection());
            }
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
