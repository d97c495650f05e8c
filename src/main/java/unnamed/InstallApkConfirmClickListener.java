/*
 * Dialog button handler that opens the APK file at the Environment path with the Android package
 * MIME type through a view intent started from the receiver's context, then cancels notification
 * id 100.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;

import java.io.File;

public class InstallApkConfirmClickListener implements android.content.DialogInterface.OnClickListener {

    final AutoUpgradeReceiver receiver;

    public InstallApkConfirmClickListener(AutoUpgradeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(new File(Environment.sogouImeApkPath)),
                type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification is cancelled only after startActivity returns; if it throws, for
        // example when no activity handles the intent, the notification stays.
        AutoUpgradeReceiver.getContext(receiver).startActivity(intent);
        ((NotificationManager) AutoUpgradeReceiver.getContext(receiver).getSystemService(
                Context.NOTIFICATION_SERVICE)).cancel(
                100);
    }

}
