/*
 * Dialog button handler that marks the tab for a rescan, adds each sdcard file name to the
 * installed list, then redraws the list and buttons.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.CellDictManagerTab;

import java.util.List;

public class CellDictMergeClickListener implements android.content.DialogInterface.OnClickListener {

    final CellDictManagerTab tab;

    public CellDictMergeClickListener(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CellDictManagerTab.setNeedsCellScan(tab, true);
        for (String item : (List<String>) CellDictManagerTab.getSdcardFileList(tab)) {
            // The contains check keeps duplicates out: sdcard [a, b] with installed [b] ends as
            // [b, a].
            if (!CellDictManagerTab.getInstalledList(tab).contains(item)) {
                CellDictManagerTab.getInstalledList(tab).add(item);
            }
        }
        CellDictManagerTab.getAdapter(tab).notifyDataSetChanged();
        CellDictManagerTab.updateButtonsFor(tab);
    }

}
