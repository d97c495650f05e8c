/*
 * Stores the clicked list position in the IME through setLastKeyCode; the clicked view and row id
 * are ignored.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.evrovan.inputmethod.mi.SogouIME;

public class ItemClickListener
implements android.widget.AdapterView.OnItemClickListener
{
    final SogouIME ime;
    public ItemClickListener(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
    	SogouIME.setLastKeyCode(ime,position);
    }
}
