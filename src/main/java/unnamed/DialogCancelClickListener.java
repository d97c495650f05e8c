/*
 * A click cancels the IME's voice-results dialog, ignoring both the dialog that raised the click
 * and the button index.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIME;

/**
 * Click listener for dialog cancel.
 */
public class DialogCancelClickListener implements DialogInterface.OnClickListener {

    final SogouIME ime;

    public DialogCancelClickListener(SogouIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SogouIME.getVoiceResultsDialog(ime).cancel();
    }
}
