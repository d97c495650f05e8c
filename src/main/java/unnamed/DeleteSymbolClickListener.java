/*
 * Deletes the selected user symbol when a dialog button is pressed. The same index is removed from
 * the symbol and name lists so the two stay aligned. It then shows a toast, saves, refreshes the
 * view and rebuilds the options menu if that menu is shown.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.UserSymbolList;

public class DeleteSymbolClickListener implements DialogInterface.OnClickListener {

    public DeleteSymbolClickListener(UserSymbolList list) {
        super();
        owner = list;
    }

    public void onClick(DialogInterface dialog, int which) {
        // A selected index outside 0 to 8 does nothing: no removal, toast or save.
        if (UserSymbolList.getSelectedIndex(owner) >= 0 && UserSymbolList.getSelectedIndex(owner) < 9) {
            UserSymbolList.getSymbolList(owner).remove(UserSymbolList.getSelectedIndex(owner));
            UserSymbolList.getNameList(owner).remove(UserSymbolList.getSelectedIndex(owner));
            Toast.makeText(owner.getApplicationContext(), R.string.msg_delete_symbol_success, Toast.LENGTH_LONG).show();

            UserSymbolList.saveSymbols(owner);
            UserSymbolList.refreshView(owner);

            if (UserSymbolList.isMenuShown(owner)) {
                owner.onCreateOptionsMenu(UserSymbolList.getOptionsMenu(owner));
            }
        }
    }


    final UserSymbolList owner;

}
