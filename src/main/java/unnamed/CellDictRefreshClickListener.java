/*
 * Click handler whose only action is hiding the tab's selection bar through hideSelectBarFor; the
 * clicked view is not read.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.CellDictManagerTab;

public class CellDictRefreshClickListener implements View.OnClickListener {

    final CellDictManagerTab tab;

    public CellDictRefreshClickListener(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        CellDictManagerTab.hideSelectBarFor(tab);
    }

}
