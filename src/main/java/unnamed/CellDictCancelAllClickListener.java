/*
 * Click handler that first increments the cancelAllClicks statistic and then hands the click to
 * the tab's cancel-all routine, so the count rises even if that routine throws.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.CellDictManagerTab;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class CellDictCancelAllClickListener implements View.OnClickListener {

    final CellDictManagerTab tab;

    public CellDictCancelAllClickListener(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        UpgradeDictionary.StatisticsData.getInstance(CellDictManagerTab.getContext(tab)).cancelAllClicks++;
        CellDictManagerTab.onCancelAllClickedFor(tab);
    }

}
