/*
 * A candidate filter whose prefix match marks a symbol pressed on the grid candidate view and
 * returns the result of commitSequence for the text. Suffix and infix never match.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;

public class ImeSymbolPressListener implements CandidateFilter {

	final SogouIME ime;
	
	public ImeSymbolPressListener(SogouIME tmi) {
		ime = tmi;
	}
	
	public final boolean matchesPrefix(int index, CharSequence text) {
		SogouIME.gridCandidateView(ime).setSymbolPressed();
		return ime.commitSequence(text);
	}

	public final boolean matchesSuffix(int index, CharSequence text) {
		return false;
	}

	public final boolean matchesInfix(int index, CharSequence text) {
		return false;
	}

}
