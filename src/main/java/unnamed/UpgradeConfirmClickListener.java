/*
 * Dialog button handler that replaces queued upgrade work with a fresh request. For each of
 * request types 13 and 5 found in the background service, it stores the request and its work
 * process on the receiver, cancels that work and clears its notification. It then queues a new
 * ready type-5 request around a new SoftwareUpgradeController and cancels notification id 3.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;

public class UpgradeConfirmClickListener implements android.content.DialogInterface.OnClickListener {

    final AutoUpgradeReceiver receiver;

    public UpgradeConfirmClickListener(AutoUpgradeReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // indexOfType gives -1 when no request of that type is queued; the block is then skipped
        // and the receiver's stored request is left as it was.
        if (BackgroundService.getInstance(AutoUpgradeReceiver.getContext(receiver)).indexOfType(
                13) != -1) {
            AutoUpgradeReceiver.setRequest(receiver, BackgroundService.getInstance(AutoUpgradeReceiver.getContext(receiver)).findByType(
                    13));
            if (AutoUpgradeReceiver.getRequest(receiver) != null) {
                // The type-13 task is cast to SoftwareUpgradeTask; a task of any other class throws
                // ClassCastException here.
                AutoUpgradeReceiver.setSoftwareUpgradeTask(receiver, (SoftwareUpgradeTask) AutoUpgradeReceiver.getRequest(receiver).getWorkProcess());
                if (AutoUpgradeReceiver.getSoftwareUpgradeTask(receiver) != null) {
                    AutoUpgradeReceiver.getSoftwareUpgradeTask(receiver).cancel();
                    AutoUpgradeReceiver.getSoftwareUpgradeTask(receiver).clearNotification();
                }
            }
        }
        if (BackgroundService.getInstance(AutoUpgradeReceiver.getContext(receiver)).indexOfType(
                5) != -1) {
            AutoUpgradeReceiver.setRequest(receiver, BackgroundService.getInstance(AutoUpgradeReceiver.getContext(receiver)).findByType(
                    5));
            if (AutoUpgradeReceiver.getRequest(receiver) != null) {
                // The work process of a type-5 request must be a SoftwareUpgradeController, or
                // this cast throws ClassCastException.
                AutoUpgradeReceiver.setPendingTask(receiver, (SoftwareUpgradeController) AutoUpgradeReceiver.getRequest(receiver).getWorkProcess());
                if (AutoUpgradeReceiver.getPendingTask(receiver) != null) {
                    AutoUpgradeReceiver.getPendingTask(receiver).cancel();
                    AutoUpgradeReceiver.getPendingTask(receiver).dismissNotification();
                }
            }
        }
        // The receiver's pending task and request are overwritten here whatever was found above,
        // so afterwards they refer to the new request.
        AutoUpgradeReceiver.setPendingTask(receiver, new SoftwareUpgradeController(AutoUpgradeReceiver.getContext(receiver)));
        AutoUpgradeReceiver.setRequest(receiver, Request.Builder.build(5,
                null, null, null, AutoUpgradeReceiver.getPendingTask(receiver), null, false));
        // Marking the request ready before insertion means the service holds it in the ready state
        // from the moment it is queued.
        AutoUpgradeReceiver.getRequest(receiver).setReady(true);
        BackgroundService.getInstance(AutoUpgradeReceiver.getContext(receiver)).insertRequest(1, AutoUpgradeReceiver.getRequest(receiver));
        ((NotificationManager) AutoUpgradeReceiver.getContext(receiver).getSystemService(
                Context.NOTIFICATION_SERVICE)).cancel(
                3);
    }

}
