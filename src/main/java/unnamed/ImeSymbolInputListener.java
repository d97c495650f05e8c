/*
 * A candidate filter that commits a user symbol on a prefix match. The index is mapped through the
 * vertical candidate list, with the raw text used when the mapping is null. Then the candidate
 * scroll view is reset, the refresh flag cleared and the tab scroll run. Suffix and infix never
 * match.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;

public class ImeSymbolInputListener implements CandidateFilter {

	final SogouIME ime;
	
	public ImeSymbolInputListener(SogouIME tmi) {
		ime = tmi;
	}
	
	@Override
	public boolean matchesPrefix(int index, CharSequence text) {
		// Expects the vertical candidate list to be non-null; there is no check here.
		SogouIME.verticalCandidates(ime).setUserSymbolPressed();

		CharSequence converted = SogouIME.verticalCandidates(ime).mapToUserSymbol(index, text);
		if(converted != null) {
			SogouIME.commitTextFor(ime, converted, SogouIME.gridCandidates(ime));
			SogouIME.candidateScrollView(ime).reset();
			SogouIME.refreshCandidatesFlag(ime, false);
			SogouIME.tabScroll(ime);
		}
		else {
			SogouIME.commitTextFor(ime, text, SogouIME.gridCandidates(ime));
			SogouIME.candidateScrollView(ime).reset();
			SogouIME.refreshCandidatesFlag(ime, false);
			SogouIME.tabScroll(ime);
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
