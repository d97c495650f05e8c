/*
 * Dialog button handler whose onClick does nothing; the tab reference is stored by the constructor
 * yet never used on a press.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.CellDictManagerTab;

public class CellDictNeutralClickListener implements android.content.DialogInterface.OnClickListener {

    final CellDictManagerTab tab;

    public CellDictNeutralClickListener(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
