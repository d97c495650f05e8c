package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import com.sohu.inputmethod.multimedia.MultiMediaTransferReceiver;

/**
 * Cancelling the dialog leads to showNewMediaDialogFor with the same extras, the same as
 * ConfirmTransferListener's button.
 */
public class CancelTransferListener implements DialogInterface.OnCancelListener{
    final MultiMediaTransferReceiver receiver;
    final Bundle extras;
    
    public CancelTransferListener(MultiMediaTransferReceiver owner, Bundle b) {
        this.receiver = owner;
        this.extras = b;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MultiMediaTransferReceiver.showNewMediaDialogFor(receiver, extras);
    }

}
