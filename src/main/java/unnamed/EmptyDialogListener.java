/*
 * A dialog click listener that holds the IME but ignores every click.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIME;

public class EmptyDialogListener
implements DialogInterface.OnClickListener
{
    final SogouIME ime;

    public EmptyDialogListener(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
