/*
 * Handles the confirmation to clear all cell dictionaries. It flags that a rescan is needed,
 * deletes each file in the sdcard list, empties three lists and the cell info map, redraws the
 * list view, turns the welcome screen back on in settings and on screen, then leaves selection
 * mode.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.sohu.inputmethod.settings.CellDictManagerTab;
import com.sohu.inputmethod.settings.SettingManager;

public class CellDictClearAllClickListener implements android.content.DialogInterface.OnClickListener {

    final CellDictManagerTab tab;

    public CellDictClearAllClickListener(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CellDictManagerTab.setNeedsCellScan(tab, true);
        // This loop must run before the clear calls below: once the sdcard list is emptied its
        // size is 0 and no file would be deleted.
        for (int i = 0; i < CellDictManagerTab.getSdcardFileList(tab).size(); i++) {
            CellDictManagerTab.deleteCellFileAt(tab, i);
        }
        CellDictManagerTab.getListItems(tab).clear();
        CellDictManagerTab.getSdcardFileList(tab).clear();
        CellDictManagerTab.getInstalledList(tab).clear();
        CellDictManagerTab.getCellInfoMap(tab).clear();
        if (CellDictManagerTab.getAdapter(tab) != null) {
            CellDictManagerTab.getAdapter(tab).notifyDataSetChanged();
        }
        SettingManager.getInstance(CellDictManagerTab.getContext(tab)).setShowCellWelcome(Boolean.valueOf(true));
        CellDictManagerTab.getWelcomeLayout(tab).setVisibility(View.VISIBLE);
        tab.exitSelectionMode();
    }

}
