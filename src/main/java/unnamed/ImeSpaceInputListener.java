/*
 * A candidate filter whose prefix match, and the infix match that delegates to it, calls the IME's
 * display-mode query for the index. It then refreshes the grid container and accepts; suffix
 * matches are rejected.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;

public class ImeSpaceInputListener implements CandidateFilter {

	final SogouIME ime;
	
	public ImeSpaceInputListener(SogouIME tmi) {
		ime = tmi;
	}
	
	@Override
	public boolean matchesPrefix(int index, CharSequence text) {
		SogouIME.getCurrentDisplayMode(ime, index);
		SogouIME.getGridContainer(ime).refresh();
		return true;
	}

	@Override
	public boolean matchesSuffix(int index, CharSequence text) {
		return false;
	}

	@Override
	public boolean matchesInfix(int index, CharSequence text) {
		return this.matchesPrefix(index, text);
	}

}
