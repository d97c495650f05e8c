/*
 * Dialog button handler that marks the tab for a rescan and empties only the installed list,
 * deleting no files, then redraws the list and updates the buttons.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.CellDictManagerTab;

public class CellDictClearListClickListener implements android.content.DialogInterface.OnClickListener {

    final CellDictManagerTab tab;

    public CellDictClearListClickListener(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CellDictManagerTab.setNeedsCellScan(tab, true);
        if (CellDictManagerTab.getInstalledList(tab) != null) {
            CellDictManagerTab.getInstalledList(tab).clear();
        }
        CellDictManagerTab.getAdapter(tab).notifyDataSetChanged();
        CellDictManagerTab.updateButtonsFor(tab);
    }

}
