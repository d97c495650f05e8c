/*
 * On the upgrade button of the new-software result, builds a SoftwareUpdater from the dialog's
 * context and starts it, and a new updater is made on each click.
 */
package unnamed;

import android.content.DialogInterface;

class UpgradeSoftwareClickListener implements DialogInterface.OnClickListener {
    UpgradeSoftwareClickListener(UpgradeDictHandler handler) {
        this.owner = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
        final SoftwareUpdater softwareUpdater = new SoftwareUpdater(owner.owner.getContext());
        softwareUpdater.startUpdate();
    }

    final UpgradeDictHandler owner;
}
