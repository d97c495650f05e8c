/*
 * Passes each new key to the IME's mode lookup and key processing, skipping a key equal to the
 * last one until resetLastKey runs. It always claims prefix and infix matches and refuses suffix
 * matches.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;

public class SimpleKeyHandler implements CandidateFilter {
	final SogouIME ime;
	private int lastKeyCode;

	public SimpleKeyHandler(SogouIME sogouIME) {
		ime = sogouIME;
		lastKeyCode = Integer.MAX_VALUE;
	}

	public void resetLastKey() {
		lastKeyCode = Integer.MAX_VALUE;
	}

	@Override
	public boolean matchesPrefix(int ch, CharSequence mWord) {
		if (lastKeyCode != ch) {
			lastKeyCode = ch;
			SogouIME.getCurrentMode(ime, ch);
			SogouIME.processKey(ime, ch);
		}
		return true;
	}

	@Override
	public boolean matchesSuffix(int ch, CharSequence mWord) {
		return false;
	}

	@Override
	public boolean matchesInfix(int ch, CharSequence mWord) {
		return matchesPrefix(ch, mWord);
	}
}
