package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIME;

public class DialogCancelListener implements DialogInterface.OnCancelListener {

    final SogouIME ime;

    public DialogCancelListener(SogouIME ime) {
        this.ime = ime;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The adapter may be null, so it is cleared only if present. The dialog is dismissed
        // either way.
        if (SogouIME.getVoiceResultsAdapter(ime) != null) {
            SogouIME.getVoiceResultsAdapter(ime).clearItems();
        }
        dialog.dismiss();
    }
}
