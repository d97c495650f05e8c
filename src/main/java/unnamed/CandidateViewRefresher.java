/*
 * Rebuilds the candidate bar from the loaded candidates on reset. On an enable change while
 * candidates are active, it refreshes the bar and reloads the suggestion info into the symbol
 * candidate view. Reset keeps the candidate helper's index and selection, turns off upper-case
 * width, and draws the contact sign only while the composing info is non-empty. Both callbacks do
 * nothing when getImeInterface returns null, and the enable handler finishes with updateViews.
 */
package unnamed;

import android.content.res.Configuration;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;

/**
 * On reset, rebuilds the candidate bar from loaded candidates. When enabling changes, refreshes
 * the keyboard's spelling column.
 */
public class CandidateViewRefresher
implements ImeStateListener
{
    public CandidateViewRefresher(SogouIME ime)
    {
        this.ime = ime;
    }

    @Override
    public void onReset()
    {
        // Never changed, so the contact sign below is drawn exactly when the composing info is
        // non-empty.
        boolean flag = false;
        if(SogouIME.getImeInterface(ime) != null)
        {
            SogouIME.getCandidatesInfo(ime).load();
            // Outside user symbol mode the expanded view restores the helper's index and
            // selection; in that mode the candidates are shown from their start.
            if(SogouIME.isUserSymbolMode(ime))
            {
            	SogouIME.getExpandedCandidateView(ime).showCandidatesAtStart(SogouIME.getCandidatesInfo(ime), false);
            } else
            {
            	SogouIME.getExpandedCandidateView(ime).showCandidates(SogouIME.getCandidatesInfo(ime), SogouIME.getCandidateHelper(ime).getIndex(), SogouIME.getCandidateHelper(ime).isSelected());
            }
            SogouIME.getCandidateView(ime).setTextAlignment(android.text.Layout.Alignment.ALIGN_CENTER);
            // Device mode yields 6 columns in either orientation; otherwise landscape gives 6 and
            // portrait 4.
            if(Environment.deviceMode)
            {
                if(ime.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                	SogouIME.getCandidateView(ime).setMaxColumns(6);
                } else
                {
                	SogouIME.getCandidateView(ime).setMaxColumns(6);
                }
            } else
            if(ime.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
            	SogouIME.getCandidateView(ime).setMaxColumns(6);
            } else
            {
            	SogouIME.getCandidateView(ime).setMaxColumns(4);
            }
            SogouIME.getCandidateView(ime).setUseUpperCaseWidth(false);
            SogouIME.getCandidateView(ime).setRowColumns(ime.getResources().getInteger(R.integer.default_candidate_rows), 0);
            // E.g. an empty composition gives false here, and any composing content gives true.
            SogouIME.getCandidateView(ime).setIfDrawContactSign(!SogouIME.getComposingInfo(ime).isEmpty() ? true : flag);
            SogouIME.getHandler(ime).sendMessage(SogouIME.getHandler(ime).obtainMessage(16));
        }
    }

    @Override
    public void onEnabledChanged(boolean flag)
    {
    	boolean defaultShow = true;
        // Runs only while candidates are active; otherwise nothing is refreshed.
        if(SogouIME.getImeInterface(ime) != null && SogouIME.isCandidatesActive(ime))
        {
            if(flag)
            {
            	SogouIME.getHandler(ime).sendMessage(SogouIME.getHandler(ime).obtainMessage(16));
            } else
            {
            	SogouIME.refreshCandidatesFlag(ime,true);
            	SogouIME.updateCandidateBar(ime);
            }
            if(SogouIME.getSymbolCandidateView(ime) != null)
            {
            	// The suggestion list is reloaded before it is counted, so notEmpty comes from the
            	// fresh list. Both branches below show that same list with the helper's index and
            	// selection.
            	SogouIME.getSuggestionInfo(ime).load();
                int count = SogouIME.getSuggestionInfo(ime).candidates.size();
                // The spelling column shows the spellings of the input; with none loaded it
                // shows user symbols. With spellings it hides them.
                boolean notEmpty = count > 0;
                // User symbol mode always shows user symbols. Otherwise they appear only when the
                // list is empty: 0 suggestions gives notEmpty false, so user symbols are shown.
                if(SogouIME.isUserSymbolMode(ime))
                {
                	SogouIME.getSymbolCandidateView(ime).showCandidates(SogouIME.getSuggestionInfo(ime), SogouIME.getCandidateHelper(ime).getIndex(), SogouIME.getCandidateHelper(ime).isSelected());                	
                	SogouIME.getSymbolCandidateView(ime).setmShowUserSymbols(true);
                } else
                {
                	SogouIME.getSymbolCandidateView(ime).showCandidates(SogouIME.getSuggestionInfo(ime), SogouIME.getCandidateHelper(ime).getIndex(), SogouIME.getCandidateHelper(ime).isSelected());
                	SogouIME.getSymbolCandidateView(ime).setmShowUserSymbols(notEmpty ? false : defaultShow);
                }
            }
            // Views are updated once, after both the bar and the symbol view are set.
            SogouIME.updateViews(ime);
        }
    }
    /**
     * The IME whose shared state both callbacks use; it is set once, in the constructor.
     */
    final SogouIME ime;
}
