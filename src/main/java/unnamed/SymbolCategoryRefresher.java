/*
 * On reset, shows the symbol categories as candidates with the current category highlighted. On an
 * enable change, resets input when nothing is composing and clears the keyboard-changed flag.
 */
package unnamed;

import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;

import java.util.Arrays;

/**
 * 输入符号时的处理
 */
public class SymbolCategoryRefresher
implements ImeStateListener
{
    final SogouIME ime;

    public SymbolCategoryRefresher(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public void onReset()
    {
    	SogouIME.getSymbolManager(ime).resetKeyStates();
        // A text built around the current symbol index is passed to handleStringInput before the
        // category is mapped.
        SogouIME.handleStringInput(ime,(new StringBuilder()).append("mSymbolTable.getSystemCategoryIndex(mSymbolIndex) ").append("mSymbolIndex===").append(SogouIME.getSymbolIndex(ime)).toString());
        // The mapped category index feeds the mode lookup, the highlighted candidate and
        // processKey, so all three use one value.
        int categoryIndex = SogouIME.getSymbolTable(ime).mapSpecialCode(SogouIME.getSymbolIndex(ime));
        SogouIME.getCurrentMode(ime,categoryIndex);
        SogouIME.getCandidateInfo(ime).setCandidates(Arrays.asList(ime.getResources().getTextArray(R.array.symbol_categories)));
        SogouIME.getExpandedCandidateView(ime).showCandidates(SogouIME.getCandidateInfo(ime),categoryIndex, true);
        SogouIME.processKey(ime,categoryIndex);
    }

    @Override
    public void onEnabledChanged(boolean flag)
    {
        // Input is reset only when the engine exists and the composing text is empty.
        if(SogouIME.getImeInterface(ime) != null && SogouIME.getComposingInfo(ime).getComposingText().length() == 0)
        {
            ime.resetInput();
        }
        // The flag is cleared even when getImeInterface returns null.
        SogouIME.setKeyboardChanged(ime,false);
    }
}
