/*
 * Receives composing events and, before handling each one, points the IME interface's composing
 * source back at its own source and sets the from-IME flag. Composing end and candidate selection
 * go to a delegate when one is set. Without a delegate, they fall back to turning on auto space
 * and to index handling. Key input is never delegated; it is turned into a character, sent, and
 * followed by restarting input for the current editor.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;

public class CompositionSourceListener implements CompositionListener {
	final SogouIME ime;
	public CompositionListener delegate;

	private CompositionSourceListener(SogouIME sogouIME) {
		ime = sogouIME;
	}

	public CompositionSourceListener(SogouIME sogouIME, SogouImeHandler serviceHandler) {
		this(sogouIME);
	}

	/**
	 * Set a delegate that receives the following composing events.
	 * 
	 * @param next The next action receiver.
	 * 
	 * @return The previous delegate.
	 */
	public CompositionListener setDelegate(CompositionListener next) {
		CompositionListener previous = delegate;
		// Passing this listener clears the delegate instead, because otherwise onComposingEnd and
		// onCandidateSelected would call themselves until the stack overflowed. The old delegate
		// is returned so the caller can restore it.
		delegate = (next == this) ? null : next;
		return previous;
	}

	@Override
	public void onComposingEnd() {

		SogouIME.getImeInterface(ime).mComposingSource = SogouIME.getImeInterface(ime).mSogouIMEComposingSource;
		SogouIME.getImeInterface(ime).mSourceFromSougIME = true;
		if (delegate != null) {
			delegate.onComposingEnd();
		} else {
			SogouIME.setAutoSpace(ime,true);
		}
	}

	@Override
	public void onCandidateSelected(int selection) {
		SogouIME.getImeInterface(ime).mComposingSource = SogouIME.getImeInterface(ime).mSogouIMEComposingSource;
		SogouIME.getImeInterface(ime).mSourceFromSougIME = true;
		if (delegate != null) {
			delegate.onCandidateSelected(selection);
		} else {
			SogouIME.handleIndexChange(ime,selection);
		}
	}

	@Override
	public void onKeyInput(int keyEventCode, int[] keyUnicodes) {
		SogouIME.getImeInterface(ime).mComposingSource = SogouIME.getImeInterface(ime).mSogouIMEComposingSource;
		SogouIME.getImeInterface(ime).mSourceFromSougIME = true;

		// 10 is for return key in general.
		if (keyEventCode == 10) {
			SogouIME.handleEnterKey(ime);
			return;
		}
		int keyChar = 0;
		// Outside custom mode, and only when a keyboard view exists, shift lock decides the case;
		// otherwise the buffered flag decides. For example, code 97 with shift locked becomes 65.
		if (!KeyboardTypeSettings.isCustomModeOf(SogouIME.getImeStatusInfo(ime)) && SogouIME.getKeyboardView(ime) != null) {
			keyChar = SogouIME.getKeyboardView(ime).isShiftLocked() ? Character
					.toUpperCase(keyEventCode) : keyEventCode;
		} else {
			keyChar = SogouIME.isBuffered(ime) ? Character
					.toUpperCase(keyEventCode) : keyEventCode;
		}
		// The cast keeps only the low 16 bits of the code.
		SogouIME.sendKeyEvent(ime, (char) keyChar);
		SogouIME.startInputForEditor(ime, ime.getCurrentInputEditorInfo());
		SogouIME.finishKeyInput(ime);
	}
}
