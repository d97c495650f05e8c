/*
 * Dialog button handler that calls MultiMediaTransferReceiver.cancelAndAddTransferFor with the
 * owning receiver and the extras captured at construction; the button index is not used.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import com.sohu.inputmethod.multimedia.MultiMediaTransferReceiver;

public class OpenItemListener implements DialogInterface.OnClickListener{
    final MultiMediaTransferReceiver receiver;
    final Bundle extras;
    
    public OpenItemListener(MultiMediaTransferReceiver owner, Bundle b) {
        receiver = owner;
        extras = b;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	MultiMediaTransferReceiver.cancelAndAddTransferFor(receiver, extras);
    }

}
