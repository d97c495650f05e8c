/*
 * Supplies a dialog click listener whose onClick does nothing; it keeps its ThemeListManager but
 * never reads it.
 */
package unnamed;

import android.content.DialogInterface;

class DialogNoopClickListener implements DialogInterface.OnClickListener {
    final ThemeListManager owner;

    DialogNoopClickListener(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
