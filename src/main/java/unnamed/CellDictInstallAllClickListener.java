/*
 * Click handler that increments the keyboardHidden statistic and then passes the click to the
 * tab's install-all routine; the counter rises before that routine runs.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.CellDictManagerTab;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class CellDictInstallAllClickListener implements View.OnClickListener {

    final CellDictManagerTab tab;

    public CellDictInstallAllClickListener(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        UpgradeDictionary.StatisticsData.getInstance(CellDictManagerTab.getContext(tab)).keyboardHidden++;
        CellDictManagerTab.onInstallAllClickedFor(tab);
    }

}
