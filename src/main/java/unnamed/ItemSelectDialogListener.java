/*
 * Stores the clicked dialog entry's which value in the IME through setLastKeyCode; a negative
 * button constant is stored as is.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIME;

public class ItemSelectDialogListener
implements DialogInterface.OnClickListener
{
    final SogouIME ime;
    public ItemSelectDialogListener(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    	SogouIME.setLastKeyCode(ime,which);
    }
}
