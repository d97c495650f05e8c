/*
 * On dismissal, the input window manager's result decides the action. Result 1 commits the
 * candidate found at the last input type's index, passing 2 as the count. Result 2 refreshes
 * composing, and any other result does nothing.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIME;

public class DialogDismissListener implements DialogInterface.OnDismissListener
{
    final SogouIME ime;

        public DialogDismissListener(SogouIME ime)
    {
        this.ime = ime;
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface)
    {
        switch(SogouIME.getInputWindowManager(ime).getResult())
        {
        case 1:
            // The last input type serves both as the lookup index and as the first argument to the
            // commit.
            SogouIME.commitSequenceWithCount(ime, SogouIME.getLastInputType(ime), SogouIME.getCandidateLookup(ime).getCandidate(SogouIME.getLastInputType(ime)), 2);
            break;

        case 2:
            SogouIME.refreshComposing(ime);
            break;
        }
    }
}
