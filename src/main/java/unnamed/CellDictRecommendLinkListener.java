/*
 * Click handler that reads the recommend_cell_link string resource through the tab's application
 * context and passes it on to the tab's openUrl routine.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.CellDictManagerTab;

public class CellDictRecommendLinkListener implements View.OnClickListener {

    final CellDictManagerTab tab;

    public CellDictRecommendLinkListener(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        CellDictManagerTab.openUrl(tab, CellDictManagerTab.getAppContext(tab).getString(
                R.string.recommend_cell_link));
    }

}
