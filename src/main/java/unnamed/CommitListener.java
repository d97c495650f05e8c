/*
 * Handles three candidate actions and returns whether each one was consumed. matchesInfix closes
 * popups and collapses the candidate container. It then rewrites the composing text for
 * handwriting input, or for other input refreshes composing at the given index. matchesPrefix
 * commits a sequence at an index. matchesSuffix commits several candidates at once when the engine
 * reports more than one for the index under a Chinese or English mode. All state is reached
 * through static SogouIME accessors.
 */
package unnamed;

import android.text.TextUtils;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.engine.IMEInterface;

public class CommitListener 
implements CandidateFilter
{
    public CommitListener(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public boolean matchesInfix(int index, CharSequence text)
    {
        SogouIME.dismissPopups(ime);
        SogouIME.setFromCandidateFlag(ime,false);
        SogouIME.getCandidateContainer(ime).setExpanded(false);
        // Non-handwriting input, or empty text, takes this branch; handwriting input with text
        // takes the else branch.
        if(!IMEInterface.isHandwritingIME(SogouIME.getImeStatusInfo(ime).inputLog) || TextUtils.isEmpty(text))
        {
            if(IMEInterface.isContactChineseIME(SogouIME.getImeStatusInfo(ime).inputLog) && !TextUtils.isEmpty(text))
            {
                // Contact Chinese input with nothing composing is consumed without any refresh.
                if(SogouIME.getComposingInfo(ime).isEmpty())
                {
                    return true;
                }
                // Keyboard setting 1 shows the preview of the composed part followed by the new
                // text; other settings show the whole composing info. E.g. a preview "ni" and text
                // "hao" display "nihao".
                if(KeyboardTypeSettings.getKeyboardSetting(SogouIME.getImeStatusInfo(ime), SogouIME.getImeStatusInfo(ime).inputLog) == 1)
                {
                    String composed = "";
                    if(SogouIME.getComposingInfo(ime).getComposedLength() != 0)
                    {
                        composed = SogouIME.getComposingInfo(ime).getPreviewText().toString();
                    }
                    composed = (new StringBuilder()).append(composed).append(text == null ? "" : (Object) text).toString();
                    if(SogouIME.getComposingView(ime) != null)
                    {
                    	SogouIME.getComposingView(ime).setComposingText(composed, ime.getCurrentInputConnection());
                    }
                } else
                if(SogouIME.getComposingView(ime) != null)
                {
                	SogouIME.getComposingView(ime).setComposingInfo(SogouIME.getComposingInfo(ime), ime.getCurrentInputConnection());
                }
            }
            // Only a non-empty composition is refreshed at the index and redisplayed; otherwise
            // the method falls through and returns false.
            if(SogouIME.getComposingInfo(ime).getComposingText().length() > 0)
            {
            	SogouIME.getImeInterface(ime).refreshComposing(index);
                SogouIME.updateComposingDisplay(ime);
                SogouIME.showCandidates(ime);
                return true;
            }
        } else
        {
            // Handwriting input with an empty composition is consumed unchanged.
            if(SogouIME.getComposingInfo(ime).isEmpty())
            {
                return true;
            }
            // The composition is cleared and then given the handwriting text as its composing
            // text.
            SogouIME.getComposingInfo(ime).clear();
            SogouIME.getComposingInfo(ime).setComposingText(text);
            // Inline composing updates the composing view. Otherwise the text entry callback is
            // updated only while the composing popup exists and is showing.
            if(SogouIME.isInlineComposing(ime))
            {
                if(SogouIME.getComposingView(ime) != null)
                {
                    SogouIME.getComposingView(ime).setComposingInfo(SogouIME.getComposingInfo(ime), ime.getCurrentInputConnection());
                }
            }
            else if(SogouIME.getComposingPopup(ime) != null)
            {
                if(SogouIME.getComposingPopup(ime).isShowing())
                {
                    if(SogouIME.getTextEntryCallback(ime) != null)
                    {
                    	SogouIME.getTextEntryCallback(ime).update(SogouIME.getComposingInfo(ime), false);
                    } else
                    if(SogouIME.getTextEntryCallback(ime) != null)
                    {
                    	SogouIME.getTextEntryCallback(ime).update(SogouIME.getComposingInfo(ime));
                    }
                }
            }
            // Handwriting input updates the composing view once more, whichever display path ran
            // above.
            if(IMEInterface.isHandwritingIME(SogouIME.getImeStatusInfo(ime).inputLog) && SogouIME.getComposingView(ime) != null)
            {
            	SogouIME.getComposingView(ime).setComposingInfo(SogouIME.getComposingInfo(ime), ime.getCurrentInputConnection());
            }
            return true;
        }
        return false;
    }

    /**
     * Resets the candidate helper, commits the text at index, then closes popups; always returns
     * true.
     */
    @Override
    public boolean matchesPrefix(int index, CharSequence text)
    {
        SogouIME.getCandidateHelper(ime).reset();
        SogouIME.commitSequenceAt(ime,index, text.toString());
        SogouIME.dismissPopups(ime);
        return true;
    }

    @Override
    public boolean matchesSuffix(int i, CharSequence text)
    {
        SogouIME.dismissPopups(ime);
        SogouIME.setFromCandidateFlag(ime,false);
        SogouIME.getCandidateContainer(ime).setExpanded(false);
        boolean rst = false;
        // User symbol mode and an empty composition both return false without committing.
        if(SogouIME.isUserSymbolMode(ime))
        {
        
        }
        else if(SogouIME.getComposingInfo(ime).getComposingText().length() > 0)
        {
            // The engine is asked for candidate info at index i with argument 1, and the result
            // serves as the number of candidates to commit.
            int candidateCount = SogouIME.getImeInterface(ime).getCandidateInfo(i, 1);
            int prefIme = SogouIME.getImeStatusInfo(ime).inputLogIndex;
            // The mode tested below is inputLog if prediction is on for it, otherwise
            // inputLogIndex. inputLogIndex is also used when neither has prediction on.
            if(IMEInterface.isPredictionOn(SogouIME.getImeStatusInfo(ime).inputLog))
            {
                prefIme = SogouIME.getImeStatusInfo(ime).inputLog;
            } else if(IMEInterface.isPredictionOn(SogouIME.getImeStatusInfo(ime).inputLogIndex))
            {
                prefIme = SogouIME.getImeStatusInfo(ime).inputLogIndex;
            }
            // A commit needs more than one candidate and either a Chinese mode that is not
            // handwriting or an English mode. E.g. a count of 1 commits nothing and returns false.
            if(IMEInterface.isChineseIME(prefIme) && !IMEInterface.isHandwritingIME(prefIme) && candidateCount > 1|| IMEInterface.isEnglishIME(prefIme) && candidateCount > 1)
            {
            	SogouIME.commitSequenceWithCount(ime,i, text, candidateCount);
            	rst = true;
            }
        }
        return rst;
    }
    
    final SogouIME ime;
}
