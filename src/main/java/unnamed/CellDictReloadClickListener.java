/*
 * Click handler whose only action is calling exitSelectionMode on the tab; the clicked view is
 * ignored.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.CellDictManagerTab;

public class CellDictReloadClickListener implements View.OnClickListener {

    final CellDictManagerTab tab;

    public CellDictReloadClickListener(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(View v) {
        tab.exitSelectionMode();
    }

}
