/*
 * A candidate filter that acts only when the vertical candidate list exists and is showing user
 * symbols. It then marks a user symbol as pressed and commits the index's mapped symbol to the
 * grid candidates, or the raw text when the mapping gives null. Prefix always returns true; suffix
 * and infix return false.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;

public class ImeSymbolCommitListener implements CandidateFilter {

	final SogouIME ime;
	
	public ImeSymbolCommitListener(SogouIME tmi) {
		ime = tmi;
	}
	
	@Override
	public boolean matchesPrefix(int index, CharSequence text) {
		if(SogouIME.verticalCandidates(ime) != null && SogouIME.verticalCandidates(ime)
				.isShowingUserSymbols()) {
			SogouIME.verticalCandidates(ime).setUserSymbolPressed();
			CharSequence converted = SogouIME.verticalCandidates(ime).mapToUserSymbol(index, text);
			if(converted != null) {
				SogouIME.commitTextFor(ime, converted, SogouIME.gridCandidates(ime));
			}
			else {
				SogouIME.commitTextFor(ime, text, SogouIME.gridCandidates(ime));
			}
		}

		return true;
	}

	@Override
	public boolean matchesSuffix(int index, CharSequence text) {
		return false;
	}

	@Override
	public boolean matchesInfix(int index, CharSequence text) {
		return false;
	}

}
