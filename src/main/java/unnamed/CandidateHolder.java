/*
 * Keeps the IME reference and a raw candidate list; the public constructor ignores its handler
 * argument.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;

import java.util.List;

public class CandidateHolder {
	final SogouIME ime;

	private CandidateHolder(SogouIME sogouIME) {
		ime = sogouIME;
	}

	public CandidateHolder(SogouIME sogouIME, SogouImeHandler serviceHandler) {
		this(sogouIME);
	}

	public List candidates;
}
