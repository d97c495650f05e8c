/*
 * Dialog button handler with an empty onClick; it holds the tab but leaves it untouched when the
 * button is pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.CellDictManagerTab;

public class CellDictNegativeClickListener implements android.content.DialogInterface.OnClickListener {

    final CellDictManagerTab tab;

    public CellDictNegativeClickListener(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
