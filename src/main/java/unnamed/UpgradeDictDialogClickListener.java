/*
 * A dialog click listener whose onClick is empty, so a button given it runs no code of its own.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.UpgradeDictDialog;

public class UpgradeDictDialogClickListener implements DialogInterface.OnClickListener {
    final UpgradeDictDialog owner;

    public UpgradeDictDialogClickListener(UpgradeDictDialog dialog) {
        super();
        owner = dialog;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
