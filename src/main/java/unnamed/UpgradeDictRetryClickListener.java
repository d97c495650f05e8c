/*
 * On Try later, cancels the upgrade's background request through the BackgroundService for the
 * dialog's context, reaching the dialog through the handler's owner field.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.settings.UpgradeDictDialog;

class UpgradeDictRetryClickListener implements DialogInterface.OnClickListener {
    UpgradeDictRetryClickListener(UpgradeDictHandler handler) {
        this.owner = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
        BackgroundService.getInstance(UpgradeDictDialog.getOwnerContext(owner.owner)).cancelRequest(UpgradeDictDialog.getRequest(owner.owner));
    }

    final UpgradeDictHandler owner;
}
