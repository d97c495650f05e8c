package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.UserSymbolList;

public class ClearSymbolsClickListener implements DialogInterface.OnClickListener {
    public ClearSymbolsClickListener(UserSymbolList list) {
        super();
        owner = list;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Clears both lists, then saves, refreshes and rebuilds a shown menu in the same
        // order as a single delete.
        UserSymbolList.getSymbolList(owner).clear();
        UserSymbolList.getNameList(owner).clear();

        Toast.makeText(owner.getApplicationContext(), R.string.msg_init_symbol_success, Toast.LENGTH_LONG).show();

        UserSymbolList.saveSymbols(owner);
        UserSymbolList.refreshView(owner);

        if (UserSymbolList.isMenuShown(owner)) {
            owner.onCreateOptionsMenu(UserSymbolList.getOptionsMenu(owner));
        }
    }


    final UserSymbolList owner;
}
