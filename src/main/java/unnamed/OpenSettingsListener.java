/*
 * On a dialog button click, opens MultimediaSettingActivity from the receiver's context, carrying
 * every extra of the stored Bundle.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sohu.inputmethod.multimedia.MultiMediaTransferReceiver;
import com.sohu.inputmethod.multimedia.MultimediaSettingActivity;

public class OpenSettingsListener implements DialogInterface.OnClickListener{
    final MultiMediaTransferReceiver receiver;
    final Bundle extras;
    
    public OpenSettingsListener(MultiMediaTransferReceiver owner, Bundle bundle) {
        receiver = owner;
        extras = bundle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	Intent intent = new Intent(MultiMediaTransferReceiver.getContext(receiver), MultimediaSettingActivity.class);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK, and this context belongs to a broadcast receiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        MultiMediaTransferReceiver.getContext(receiver).startActivity(intent);
    }

}
