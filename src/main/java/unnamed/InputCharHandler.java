/*
 * Handles a key in one of two ways. When the vertical candidates show user symbols, it commits the
 * mapped symbol, or the word if none maps, resets scrolling, and returns true. Otherwise, unless
 * the input type is 131074, it sends the key to the engine and flushes composing, returning false.
 * lastKeyCode holds the last key sent, with Integer.MAX_VALUE meaning none, and toggle saves or
 * restores it.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;

public class InputCharHandler implements CandidateFilter {
	final SogouIME ime;
	private int lastKeyCode;
	private int savedKeyCode;
	private boolean toggled;
	public InputCharHandler(SogouIME sogouIME) {
		ime = sogouIME;
		lastKeyCode = Integer.MAX_VALUE;
		savedKeyCode = Integer.MAX_VALUE;
		toggled = false;
	}

	public void resetLastKey() {
		lastKeyCode = Integer.MAX_VALUE;
	}

	@Override
	public boolean matchesPrefix(int ch, CharSequence mWord) {
		boolean hasResult = false;
		if (SogouIME.getVerticalCandidates(ime) != null && SogouIME.getVerticalCandidates(ime).isShowingUserSymbols()){
			SogouIME.getVerticalCandidates(ime).setUserSymbolPressed();
			lastKeyCode = ch;
			CharSequence code = SogouIME.getVerticalCandidates(ime).mapToUserSymbol(ch, mWord);
			if (code != null) {
				SogouIME.commitTextFor(ime, code, SogouIME.getGridCandidates(ime));
				SogouIME.getCandidateScrollView(ime).reset();
				SogouIME.refreshCandidatesFlag(ime, false);
				SogouIME.updateTabScroll(ime);
			} else {
				SogouIME.commitTextFor(ime, mWord, SogouIME.getGridCandidates(ime));
				SogouIME.getCandidateScrollView(ime).reset();
				SogouIME.refreshCandidatesFlag(ime, false);
				SogouIME.updateTabScroll(ime);
			}
			hasResult =  true;
		} else if (SogouIME.getImeStatusInfo(ime).inputType != 131074) {
			// A repeat of the same key skips the engine. Pressing 97 twice sends it once, until
			// resetLastKey runs or a different key arrives; flushComposing still runs each time.
			if (lastKeyCode != ch) {
				lastKeyCode = ch;
				String prevScreen = SogouIME.getComposingInfo(ime).getComposingText().toString();
				// The key is tagged with bit 24 before being sent with code -255; for example, ch
				// 97 becomes 16777313.
				int handlerResult = SogouIME.getImeInterface(ime).handleInput(-255,0x1000000 | ch);
				SogouIME.refreshCandidatesFlag(ime, (handlerResult != 0));
				SogouIME.updateTabScroll(ime);
				final String composingText = SogouIME.getComposingInfo(ime).getComposingText().toString();
				// Comparing the composing text before and after the engine call chooses between
				// change handling and reset handling.
				if (!composingText.equals(prevScreen)) {
		            SogouIME.handleComposingChange(ime);
		        } else {
		            SogouIME.handleComposingReset(ime);
		        }
			}
			SogouIME.flushComposing(ime);
		}
		return hasResult;
	}

	@Override
	public boolean matchesSuffix(int ch, CharSequence mWord) {
		return false;
	}

	public int getLastKeyCode() {
		return lastKeyCode;
	}

	public boolean hasLastKey() {
		return lastKeyCode != Integer.MAX_VALUE;
	}

	@Override
	public boolean matchesInfix(int ch, CharSequence mWord) {
		if (SogouIME.getVerticalCandidates(ime) != null && SogouIME.getVerticalCandidates(ime).isShowingUserSymbols())
			return false;
		return matchesPrefix(ch, mWord);
	}

	public boolean isToggled() {
		return toggled;
	}

	/**
	 * Turning the toggle on saves lastKeyCode; turning it off restores the saved value, discarding
	 * any key tracked in between.
	 */
	public void toggle() {
		toggled = !toggled;
		if (toggled) {
			savedKeyCode  = lastKeyCode;
		} else {
			lastKeyCode = savedKeyCode;
		}
	}
}
