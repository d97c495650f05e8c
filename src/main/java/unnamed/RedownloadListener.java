/*
 * Dialog button handler that hands its saved extras back to MultiMediaTransferReceiver to queue
 * the transfer again.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import com.sohu.inputmethod.multimedia.MultiMediaTransferReceiver;

/**
 * Button handler of the re-download dialog: starts the transfer of the stored extras again.
 */
public class RedownloadListener implements DialogInterface.OnClickListener{
    final MultiMediaTransferReceiver receiver;
    final Bundle extras;

    public RedownloadListener(MultiMediaTransferReceiver owner, Bundle b) {
        receiver = owner;
        extras = b;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// The which argument is not checked, so any button this listener is set on restarts the
    	// transfer.
    	MultiMediaTransferReceiver.addTransferFor(receiver, extras);
    }

}
