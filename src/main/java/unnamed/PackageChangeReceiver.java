/*
 * Watches package broadcasts whose data string contains "google", on SDK levels above 7. An added
 * package stores whether speech recognition is now available and, while the IME is active, binds
 * the voice view if needed and shows voice input. A removed package, while active, refreshes that
 * flag and stops any voice input. A replaced package does nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.voice.VoiceInput;
import com.sohu.inputmethod.voice.VoiceInputView;

public class PackageChangeReceiver extends BroadcastReceiver {
	
	public PackageChangeReceiver(SogouIME ime) {
        this.ime = ime;
    }
    final SogouIME ime;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Build.VERSION.SDK is a string, so it is parsed to an int; e.g. "8" passes and "7" does
		// not.
		if (intent.getDataString().contains("google") && Integer.valueOf(Build.VERSION.SDK).intValue() > 7) { 
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				SogouIME.setCapsLockFlag(ime,VoiceInput.isRecognitionAvailable(ime.getApplicationContext()));

				if (SogouIME.getActive(ime)) {
					if (SogouIME.getVoiceView(ime) == null) {
						SogouIME.setVoiceInputView(ime,
								(VoiceInputView) SogouIME.getKeyboardContainer(ime).findViewById(
										R.id.voice_view));
					}
    				SogouIME.showVoiceInput(ime);
				}
			} else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {

				if (SogouIME.getActive(ime)) {
					SogouIME.setCapsLockFlag(ime,VoiceInput.isRecognitionAvailable(ime.getApplicationContext()));
					if (SogouIME.getVoiceInput(ime)!=null)
					{
					 SogouIME.getVoiceInput(ime).stop();
					}
				}
			} else if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {

			}
		}
	}
}
