/*
 * Maps the clicked menu row to an IME function: row 0 to 9, row 1 to 6 and row 2 to 14. The
 * gesture dialog is dismissed after every click, including clicks on rows with no mapped function.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.evrovan.inputmethod.mi.SogouIME;

public class PopupMenuItemClickListener implements AdapterView.OnItemClickListener
{
    final SogouIME ime;

        public PopupMenuItemClickListener(SogouIME ime)
    {
        this.ime = ime;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        switch(i)
        {
        case 0:
            ime.performFunction(9);
            break;

        case 1:
            ime.performFunction(6);
            break;

        case 2:
            ime.performFunction(14);
            break;
        }
        SogouIME.getGestureDialog(ime).dismiss();
    }
}
