/*
 * Dialog button handler that asks MultiMediaTransferReceiver to show the new-media dialog for the
 * stored extras; the button index is not used.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import com.sohu.inputmethod.multimedia.MultiMediaTransferReceiver;

public class ConfirmTransferListener implements DialogInterface.OnClickListener{
    final MultiMediaTransferReceiver receiver;
    final Bundle extras;
    
    public ConfirmTransferListener(MultiMediaTransferReceiver owner, Bundle b) {
        receiver = owner;
        extras = b;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// CancelTransferListener makes this same call when its dialog is cancelled.
    	MultiMediaTransferReceiver.showNewMediaDialogFor(receiver, extras);
    }

}
