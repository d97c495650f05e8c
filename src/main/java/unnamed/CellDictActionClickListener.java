/*
 * Click handler that only refreshes the tab's buttons when no cells are selected; otherwise it
 * increments the viewsRecycled statistic and shows the tab's delete-all dialog if one exists.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.CellDictManagerTab;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class CellDictActionClickListener implements View.OnClickListener {

    final CellDictManagerTab tab;

    public CellDictActionClickListener(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        if (CellDictManagerTab.countSelectedCells(tab) == 0) {
            CellDictManagerTab.updateButtonsFor(tab);
        } else {
            UpgradeDictionary.StatisticsData.getInstance(CellDictManagerTab.getContext(tab)).viewsRecycled++;
            // The dialog may be null here, and then the click only raises the counter.
            if (CellDictManagerTab.getDeleteAllDialog(tab) != null) {
                CellDictManagerTab.getDeleteAllDialog(tab).show();
            }
        }
    }

}
