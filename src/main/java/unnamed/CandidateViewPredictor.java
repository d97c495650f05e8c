/*
 * On reset, loads prediction data and lays out the candidate bar around it; on an enable change
 * with composing text present, refreshes the bar and the symbol candidate view. Both callbacks
 * reach all state through static SogouIME accessors on the held ime, and both do nothing while
 * getImeInterface returns null. Reset picks a column limit from device mode and screen
 * orientation. The enable handler sets the selected index to 0 before refreshing and ends by
 * restarting input for the current editor.
 */
package unnamed;

import android.content.res.Configuration;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;

public class CandidateViewPredictor
implements ImeStateListener
{
    /**
     * The IME whose shared state every callback reads and changes; it is set once, in the
     * constructor.
     */
    final SogouIME ime;

    public CandidateViewPredictor(SogouIME ime)
    {
    	this.ime = ime;
    }

    @Override
    public void onReset()
    {
        if(SogouIME.getImeInterface(ime) != null)
        {
            SogouIME.getPredictionInfo(ime).load(SogouIME.getPredictionSource());
            // In user symbol mode the expanded view shows the candidates info from its start, so
            // the prediction info loaded just above is shown only in the other branch.
            if(SogouIME.isUserSymbolMode(ime))
            {
            	SogouIME.getExpandedCandidateView(ime).showCandidatesAtStart(SogouIME.getCandidatesInfo(ime), false);
            } else
            {
            	SogouIME.getExpandedCandidateView(ime).showCandidates(SogouIME.getPredictionInfo(ime), SogouIME.getPredictionIndex(ime), true);
            }
            SogouIME.getCandidateView(ime).setTextAlignment(android.text.Layout.Alignment.ALIGN_CENTER);
            // Column limit: device mode gives 8 in landscape and 6 in portrait; otherwise
            // landscape gives 6 and portrait 4. E.g. a portrait screen outside device mode gets 4
            // columns.
            if(Environment.deviceMode)
            {
                if(ime.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    SogouIME.getCandidateView(ime).setMaxColumns(8);
                else
                	SogouIME.getCandidateView(ime).setMaxColumns(6);
            } else
            if(ime.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            	SogouIME.getCandidateView(ime).setMaxColumns(6);
            else
            	SogouIME.getCandidateView(ime).setMaxColumns(4);
            SogouIME.getCandidateView(ime).setUseUpperCaseWidth(true);
            SogouIME.getCandidateView(ime).setRowColumns(ime.getResources().getInteger(R.integer.default_candidate_rows), 0);
            SogouIME.getCandidateView(ime).setIfDrawContactSign(false);
            // Message 16 is queued on the IME handler after the layout calls, so it runs later on
            // the handler's thread rather than inside this call.
            SogouIME.getHandler(ime).sendMessage(SogouIME.getHandler(ime).obtainMessage(16));
        }
    }

    @Override
    public void onEnabledChanged(boolean flag)
    {
    	boolean defaultShow = true;
        // Only a non-empty composing text triggers the refresh; an empty composition leaves every
        // view unchanged.
        if(SogouIME.getImeInterface(ime) != null && SogouIME.getComposingInfo(ime).getComposingText().length() != 0)
        {
        	SogouIME.setSelectedIndex(ime,0);
            // When enabled, the refresh is deferred through handler message 16; when disabled, the
            // candidate bar is marked for refresh and updated at once.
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
            	// Outside user symbol mode, the symbol view shows the candidates info if it has
            	// entries and the suggestion info otherwise, and shows user symbols only in the
            	// empty case. E.g. 3 candidates make notEmpty true, so candidates are shown and
            	// user symbols hidden.
            	int count = SogouIME.getCandidatesInfo(ime).candidates.size();
                boolean notEmpty = count > 0;
                if(SogouIME.isUserSymbolMode(ime))
                {
                	SogouIME.getSymbolCandidateView(ime).showCandidatesAtStart(SogouIME.getSuggestionInfo(ime), false);
                	SogouIME.getSymbolCandidateView(ime).setmShowUserSymbols(true);
                } else
                {
                	SogouIME.getSymbolCandidateView(ime).showCandidatesAtStart(notEmpty ? SogouIME.getCandidatesInfo(ime) : SogouIME.getSuggestionInfo(ime), false);
                	SogouIME.getSymbolCandidateView(ime).setmShowUserSymbols(notEmpty ? false : defaultShow);
                }
            }
            SogouIME.startInputForEditor(ime,ime.getCurrentInputEditorInfo());
        }
    }
}
