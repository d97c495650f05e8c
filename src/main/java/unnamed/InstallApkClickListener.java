/*
 * Dialog button handler that starts installation of the downloaded APK and clears its
 * notification. It builds a view intent for the file at the APK path held in Environment with the
 * Android package MIME type, starts it from the receiver's context and then cancels notification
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

public class InstallApkClickListener implements android.content.DialogInterface.OnClickListener {

    final AutoUpgradeReceiver receiver;

    public InstallApkClickListener(AutoUpgradeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(new File(Environment.sogouImeApkPath)),
                type);
        // The new-task flag is required when starting an activity from a context that may not be
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AutoUpgradeReceiver.getContext(receiver).startActivity(intent);
        ((NotificationManager) AutoUpgradeReceiver.getContext(receiver).getSystemService(
                Context.NOTIFICATION_SERVICE)).cancel(
                100);
    }

}
