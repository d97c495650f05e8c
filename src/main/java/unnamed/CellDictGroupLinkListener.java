/*
 * Click handler that reads the group_cell_link string resource through the tab's application
 * context and passes it to the tab's openUrl routine.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.CellDictManagerTab;

public class CellDictGroupLinkListener implements View.OnClickListener {

    final CellDictManagerTab tab;

    public CellDictGroupLinkListener(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        CellDictManagerTab.openUrl(tab, CellDictManagerTab.getAppContext(tab).getString(
                R.string.group_cell_link));
    }

}
