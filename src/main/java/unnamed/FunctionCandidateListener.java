/*
 * Routes taps on the function bar to the input method. The bar calls matchesPrefix with the cell
 * position, and each position runs one action on the held service; the text argument is never
 * read.
 */
package unnamed;

import android.content.Intent;

import com.evrovan.inputmethod.mi.SogouIME;
import com.evrovan.inputmethod.mi.SogouIMETabActivity;

/**
 * Listener for the cells of the function bar (IMEFunctionCandidateView): -1 is a touch going
 * down, 0 the edit cell and 1 the microphone cell, which open the edit and voice keyboards as a
 * key naming them does (its KEYBOARD goes to onText), 2 the multimedia cell, which opens the
 * multimedia selecter, 3 and 4 the theme and hot-word cells, which hide the keyboard and open
 * that tab of the settings app.
 */
public class FunctionCandidateListener implements CandidateFilter {
    final SogouIME ime;

    public FunctionCandidateListener(SogouIME ime) {
        this.ime = ime;
    }

    @Override
    public boolean matchesPrefix(int position, CharSequence text) {
        switch (position) {
        case -1:
            // Touch-down only plays key feedback; the cell's action comes with the cell's own
            // position.
            ime.playKeyFeedback(0);
            break;
        case 0:
            ime.onText("EDIT");
            break;
        case 1:
            ime.onText("VOICE");
            break;
        case 2:
            ime.showMultiMediaSelecter();
            break;
        case 3:
        case 4:
            // Hiding and cancelling input happen only when a keyboard view exists; the settings
            // screen opens either way.
            if (ime.getKeyboardView() != null) {
                ime.requestHideSelf(0);
                ime.getKeyboardView().cancelInput();
            }
            Intent i = new Intent(ime, SogouIMETabActivity.class);
            // Positions 3 and 4 select tabs 0 and 1.
            i.putExtra("select_tab", position - 3);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ime.startActivity(i);
            break;
        }
        // Every position, including unknown ones, reports true.
        return true;
    }

    @Override
    public boolean matchesSuffix(int position, CharSequence text) {
        return false;
    }

    @Override
    public boolean matchesInfix(int position, CharSequence text) {
        return false;
    }
}
