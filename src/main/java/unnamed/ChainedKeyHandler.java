/*
 * Wraps an optional CandidateFilter delegate. Suffix and infix calls pass straight through. A
 * prefix call also goes to the delegate, and when it consumes the key the IME refreshes its
 * candidate popup and may update the candidates view and text entry callback. With no delegate
 * set, every method returns false.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.engine.IMEInterface;

public class ChainedKeyHandler implements CandidateFilter {
	final SogouIME ime;
	private CandidateFilter delegate;

	public ChainedKeyHandler(SogouIME sogouIME) {
		ime = sogouIME;
		delegate = null;
	}

	public void setDelegate(CandidateFilter delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean matchesPrefix(int ch, CharSequence mWord) {
		boolean consumed = delegate != null ? delegate.matchesPrefix(ch, mWord) : false;
		if (consumed) {
			SogouIME.refreshCandidatePopup(ime);
			if (KeyboardTypeSettings.isCustomModeOf(SogouIME.getImeStatusInfo(ime)) || (SogouIME.getKeyboardView(ime) != null && SogouIME.getKeyboardView(ime).isShown())) {
				// The candidates view is shown only when the composing popup exists but is closed,
				// and candidates are hidden, the grid is showing, or the current IME type has a
				// candidate view.
				if (SogouIME.getComposingPopup(ime)!= null && !SogouIME.getComposingPopup(ime).isShowing()
						&& (SogouIME.isCandidatesHidden(ime) || SogouIME.isGridShowing(ime) || !IMEInterface.isNoCandidateView(SogouIME.getImeStatusInfo(ime).imeType))) {
					ime.setCandidatesViewShown(true);
				}
				if (SogouIME.getComposingPopup(ime)!= null && !SogouIME.getComposingPopup(ime).isShowing()) {
					if (SogouIME.getTextEntryCallback(ime) != null) {
						SogouIME.getTextEntryCallback(ime).update(SogouIME.getComposingInfo(ime));
					} else if (SogouIME.getTextEntryCallback(ime) != null) {
						SogouIME.getTextEntryCallback(ime).update(SogouIME.getComposingInfo(ime), false);
					}
				}
			}
		}
		return consumed;
	}

	@Override
	public boolean matchesSuffix(int ch, CharSequence mWord) {
		return delegate != null ? delegate
				.matchesSuffix(ch, mWord) : false;
	}

	@Override
	public boolean matchesInfix(int ch, CharSequence mWord) {
		return delegate != null ? delegate
				.matchesInfix(ch, mWord) : false;
	}
}
