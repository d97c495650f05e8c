/*
 * On Wait, posts what 3 and then 0 to the dialog's handler; the queue keeps that order, so the
 * upgrade restarts before the progress dialog shows again.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.UpgradeDictDialog;

class UpgradeDictWaitClickListener implements DialogInterface.OnClickListener {
    UpgradeDictWaitClickListener(UpgradeDictHandler handler) {
        this.owner = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
        UpgradeDictDialog.getHandler(owner.owner).sendEmptyMessage(3);
        UpgradeDictDialog.getHandler(owner.owner).sendEmptyMessage(0);
    }

    final UpgradeDictHandler owner;
}
