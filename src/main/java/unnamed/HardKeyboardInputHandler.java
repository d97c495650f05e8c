/*
 * Routes hardware-key composition events into the IME engine. Every callback first points the
 * engine's composing source at mSogouIMEComposingSource and sets mSourceFromSougIME. In the custom
 * keyboard mode, key input lower-cases the code and, while letter input is off, remaps some letter
 * keys to digits or an apostrophe. One device model uses one key set and every other model
 * another. The code then goes to the engine or, for an apostrophe with nothing composing, to a
 * separate path.
 */
package unnamed;

import android.os.Build;

import com.evrovan.inputmethod.mi.SogouIME;

public class HardKeyboardInputHandler
implements CompositionListener
{
    final SogouIME ime;

    public HardKeyboardInputHandler(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public void onCandidateSelected(int i)
    {
        SogouIME.getImeInterface(ime).mComposingSource = SogouIME.getImeInterface(ime).mSogouIMEComposingSource;
        SogouIME.getImeInterface(ime).mSourceFromSougIME = true;
        SogouIME.updateViews(ime);
    }

    @Override
    public void onComposingEnd()
    {
        SogouIME.getImeInterface(ime).mComposingSource = SogouIME.getImeInterface(ime).mSogouIMEComposingSource;
        SogouIME.getImeInterface(ime).mSourceFromSougIME = true;
        // Composing is finished only if a pending composition exists; the views are updated and
        // the extra flag is cleared either way.
        if(SogouIME.hasPendingComposing(ime))
        {
            SogouIME.finishComposing(ime);
        }
        SogouIME.updateViews(ime);
        SogouIME.setExtraFlag(ime,false);
    }

    @Override
    public void onKeyInput(int cid, int keyCodes[])
    {
        SogouIME.getImeInterface(ime).mComposingSource = SogouIME.getImeInterface(ime).mSogouIMEComposingSource;
        SogouIME.getImeInterface(ime).mSourceFromSougIME = true;
        // Every key marks a commit as pending, before any remapping.
        SogouIME.setPendingCommit(ime,true);
        if(KeyboardTypeSettings.isCustomModeOf(SogouIME.getImeStatusInfo(ime)))
        {
            // A null or empty composition clears the extra flag before this key can set it again.
            if(SogouIME.getComposingInfo(ime) == null || SogouIME.getComposingInfo(ime).isEmpty())
                SogouIME.setExtraFlag(ime,false);
            // Lower-casing lets upper-case letters match the cases below, e.g. 'B' (66) becomes
            // 'b' (98).
            cid = Character.toLowerCase(cid);
            // Letter keys double as digit keys unless letter input is active
            if(Build.MODEL.contains("A810e"))
            {
                switch(cid)
                {
                default:
                    // Any other lower-case letter, codes 97 to 122, sets the extra flag; remapped
                    // keys never set it, even with letter input on.
                    if(cid >= 97 && cid <= 122)
                        SogouIME.setExtraFlag(ime,true);
                    break;

                // On this model, with letter input off, b, c, f, g, h and v become 5, 6, 1, 2, 3
                // and 4, and n becomes an apostrophe (39).
                case 98: // 'b'
                    if(!SogouIME.isLetterInput(ime))
                        cid = 53;
                    break;

                case 99: // 'c'
                    if(!SogouIME.isLetterInput(ime))
                        cid = 54;
                    break;

                case 102: // 'f'
                    if(!SogouIME.isLetterInput(ime))
                        cid = 49;
                    break;

                case 103: // 'g'
                    if(!SogouIME.isLetterInput(ime))
                        cid = 50;
                    break;

                case 104: // 'h'
                    if(!SogouIME.isLetterInput(ime))
                        cid = 51;
                    break;

                case 110: // 'n'
                    if(!SogouIME.isLetterInput(ime))
                        cid = 39;
                    break;

                case 118: // 'v'
                    if(!SogouIME.isLetterInput(ime))
                        cid = 52;
                    break;
                }
            } else
            {
                switch(cid)
                {
                default:
                    if(cid >= 97 && cid <= 122)
                        SogouIME.setExtraFlag(ime,true);
                    break;

                // On other models, with letter input off, i, j, k, o, p and u become 2, 4, 5, 3, 6
                // and 1, and l becomes an apostrophe (39).
                case 105: // 'i'
                    if(!SogouIME.isLetterInput(ime))
                        cid = 50;
                    break;

                case 106: // 'j'
                    if(!SogouIME.isLetterInput(ime))
                        cid = 52;
                    break;

                case 107: // 'k'
                    if(!SogouIME.isLetterInput(ime))
                        cid = 53;
                    break;

                case 108: // 'l'
                    if(!SogouIME.isLetterInput(ime))
                        cid = 39;
                    break;

                case 111: // 'o'
                    if(!SogouIME.isLetterInput(ime))
                        cid = 51;
                    break;

                case 112: // 'p'
                    if(!SogouIME.isLetterInput(ime))
                        cid = 54;
                    break;

                case 117: // 'u'
                    if(!SogouIME.isLetterInput(ime))
                        cid = 49;
                    break;
                }
            }
        }
        // An apostrophe with nothing composing is inserted directly and input is reset, instead of
        // going to the engine.
        if(SogouIME.getComposingInfo(ime).getComposingText().length() == 0 && cid == 39)
        {
            SogouIME.inputApostrophe(ime);
            ime.resetInput();
        } else
        {
            // A nonzero result from handleInput resets composing, while zero only updates the
            // views; composing is updated in both cases.
            if(SogouIME.getImeInterface(ime).handleInput(cid, 0) != 0)
            {
                SogouIME.resetComposing(ime);
            } else
            {
                SogouIME.updateViews(ime);
            }
            SogouIME.updateComposing(ime);
            if(SogouIME.getImeStatusInfo(ime).inputLog == -18)
            {
            }
        }
    }
}
