/*
 * Dialog cancel handler that has the owning MultiMediaTransferReceiver show its new-media
 * notification for the extras captured at construction.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import com.sohu.inputmethod.multimedia.MultiMediaTransferReceiver;

public class CancelAcceptListener implements DialogInterface.OnCancelListener{
    final MultiMediaTransferReceiver receiver;
    final Bundle extras;

    public CancelAcceptListener(MultiMediaTransferReceiver owner, Bundle b) {
        receiver = owner;
        extras = b;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Passing true is the only difference from CancelSkipListener, which makes the same call
        // with false.
        receiver.showNewMediaNotification(extras, true);
    }

}
