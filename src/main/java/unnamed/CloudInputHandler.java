/*
 * Handles candidate events according to the IME's static cloud input flags. When cloud input is
 * off and fallback is on, a prefix call only checks the stored cloud state; otherwise it dismisses
 * the float popup, appends the result to the composing text, flushes it, and always returns true.
 * Suffix and infix calls share one body that always returns false.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;

public class CloudInputHandler implements CandidateFilter {
	final SogouIME ime;
	public CloudInputHandler(SogouIME sogouIME) {
		ime = sogouIME;
	}

	@Override
	public boolean matchesPrefix(int ch, CharSequence result) {
		if (!SogouIME.cloudInputOn && SogouIME.cloudInputFallback ) {
			final Resources res = ime.getResources();
			final Context appContext = ime.getApplicationContext();
			final SharedPreferences packagePrefs = PreferenceManager
					.getDefaultSharedPreferences(appContext);

			// The state preference is stored as a string with default "2"; a stored value that is
			// not an integer makes parseInt throw NumberFormatException.
			int cloudState = Integer.parseInt(packagePrefs.getString(res
					.getString(R.string.pref_cloudinput_state_set), "2"));
			// Only state 0 calls initForContext; with the default of 2, nothing happens.
			if (cloudState == 0) {
				SogouIME.initForContext(ime,cloudState,appContext);
			}
		} else {
			SogouIME.getFloatFunctionPopup(ime).dismiss();
			SogouIME.appendComposing(ime, result);
			SogouIME.flushComposing(ime);
		}
		return true;
	}
	@Override
	public boolean matchesSuffix(int ch, CharSequence result) {
		// This is the exact negation of the condition in matchesPrefix, so every event runs either
		// the state check or the composing path, never both.
		if (SogouIME.cloudInputOn || !SogouIME.cloudInputFallback ) {
			SogouIME.flushComposing(ime);
			SogouIME.setFromCandidateFlag(ime, true);
			if (SogouIME.getComposingPopup(ime).isShowing()) {
				SogouIME.getGridContainer(ime).refresh();
			} else {
				SogouIME.getPopupOffset(ime).showCloudView();
			}
		}
		return false;
	}
	@Override
	public boolean matchesInfix(int ch, CharSequence result) {
		if (SogouIME.cloudInputOn || !SogouIME.cloudInputFallback ) {
			SogouIME.flushComposing(ime);
			SogouIME.setFromCandidateFlag(ime, true);
			if (SogouIME.getComposingPopup(ime).isShowing()) {
				SogouIME.getGridContainer(ime).refresh();
			} else {
				SogouIME.getPopupOffset(ime).showCloudView();
			}
		}
		return false;
	}

}
