/*
 * Dialog button handler whose onClick is empty; it keeps the tab reference but neither reads nor
 * changes the tab when pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.CellDictManagerTab;

public class CellDictCancelClickListener implements android.content.DialogInterface.OnClickListener {

    final CellDictManagerTab tab;

    public CellDictCancelClickListener(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
