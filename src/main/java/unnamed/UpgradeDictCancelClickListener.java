/*
 * On any button of the upgrade dialog, cancels the dialog's dictionary updater; the which value is
 * ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.UpgradeDictDialog;

public class UpgradeDictCancelClickListener implements DialogInterface.OnClickListener {
    final UpgradeDictDialog owner;

    public UpgradeDictCancelClickListener(UpgradeDictDialog dialog) {
        super();
        owner = dialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        UpgradeDictDialog.getDictUpdater(owner).cancel();
    }
}
