/*
 * Consumes every prefix match. With user symbols showing, it commits the mapped symbol, or the
 * word itself if none maps; otherwise it commits the key through commitSequenceFlagged. Suffix and
 * infix matches are always refused.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;

public class KeyEventHandler implements CandidateFilter {
	final SogouIME ime;
	public KeyEventHandler(SogouIME sogouIME) {
		ime = sogouIME;
	}
	@Override
	public final boolean matchesPrefix(int ch, CharSequence mWord) {
		if (SogouIME.getVerticalCandidates(ime) != null && SogouIME.getVerticalCandidates(ime).isShowingUserSymbols()){
			SogouIME.getVerticalCandidates(ime).setUserSymbolPressed();
			CharSequence code = SogouIME.getVerticalCandidates(ime).mapToUserSymbol(ch, mWord);
			if (code != null) 
				SogouIME.commitTextFor(ime, code, SogouIME.getGridCandidates(ime));
			else 
				SogouIME.commitTextFor(ime, mWord, SogouIME.getGridCandidates(ime));
		} else {
			// Only the key code is passed on this path; mWord is not used.
			SogouIME.commitSequenceFlagged(ime, ch,null, true);
		}
		return true;
	}
	@Override
	public final boolean matchesSuffix(int ch, CharSequence mWord) {
		return false;
	}
	
	@Override
	public final boolean matchesInfix(int ch, CharSequence mWord) {
		return false;
	}
}
