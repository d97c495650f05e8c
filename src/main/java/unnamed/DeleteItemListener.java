/*
 * Dialog button handler that forwards an upload request for the stored extras through
 * MultiMediaTransferReceiver.forwardUploadRequestFor; the button index is not used.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import com.sohu.inputmethod.multimedia.MultiMediaTransferReceiver;

public class DeleteItemListener implements DialogInterface.OnClickListener{
    final MultiMediaTransferReceiver receiver;
    final Bundle extras;
    
    public DeleteItemListener(MultiMediaTransferReceiver owner, Bundle b) {
        receiver = owner;
        extras = b;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// The receiver and bundle captured at construction are passed through unchanged.
    	MultiMediaTransferReceiver.forwardUploadRequestFor(receiver, extras);
    }

}
