/*
 * Feeds the first character of a non-empty word to the IME's handleCharacter, then lets an
 * optional CandidateFilter delegate decide the result. Suffix and infix calls only forward to the
 * delegate, and every method returns false without one.
 */
package unnamed;

import android.text.TextUtils;

import com.evrovan.inputmethod.mi.SogouIME;

public class DelegatingKeyHandler implements CandidateFilter {
	final SogouIME ime;
	private CandidateFilter delegate;

	public DelegatingKeyHandler(SogouIME sogouIME) {
		ime = sogouIME;
		delegate = null;
	}

	public void setDelegate(CandidateFilter delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean matchesPrefix(int ch, CharSequence mWord) {
		boolean hasResult = false;
        // TextUtils.isEmpty treats null as empty, so a null word skips handling instead of
        // throwing.
        if (!TextUtils.isEmpty(mWord))
        	ime.handleCharacter(mWord.charAt(0));
		hasResult = delegate != null ? delegate.matchesPrefix(ch, mWord) : hasResult;
		return hasResult;
	}

	@Override
	public boolean matchesSuffix(int ch, CharSequence mWord) {
		return delegate != null ? delegate.matchesSuffix(ch, mWord) : false;
	}

	@Override
	public boolean matchesInfix(int ch, CharSequence mWord) {
		return delegate != null ? delegate
				.matchesInfix(ch, mWord) : false;
	}
}
