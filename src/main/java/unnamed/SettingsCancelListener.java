/*
 * When the settings dialog is cancelled, calls openSettings with 0. It stores a changed selection
 * through SettingManager after a network check, closes the dialog and clears cloudPending. If a
 * cloud candidate is shown, it resets and reloads the keyboard view; otherwise it only updates the
 * keyboard.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.settings.SettingManager;

public class SettingsCancelListener
implements DialogInterface.OnCancelListener
{
	final Context context;
    final int index;
    final SogouIME ime;

    public SettingsCancelListener(SogouIME ime, int index, Context context)
    {
        this.ime = ime;
        this.index = index;
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        SogouIME.openSettings(ime,0);
        // Only a selection different from index triggers the network check and is saved, as its
        // decimal string.
        if (SogouIME.getSelectedItem(ime) != index)
        {
            ime.checkNetworkState();
            SettingManager.getInstance(context).setSelectedItem(Integer.toString(SogouIME.getSelectedItem(ime)));
        }
        SogouIME.closeDialog(ime);
        SogouIME.cloudPending = false;
        // Shown cloud candidates need the keyboard view reset, reloaded and the input view
        // updated; otherwise a keyboard update suffices.
        if(SogouIME.cloudCandidateShown)
        {
            SogouIME.getCandidateContainer(ime).getKeyboardView().reset();
            SogouIME.reloadKeyboardView(ime);
            SogouIME.updateInputView(ime);
        } else
        {
            SogouIME.updateKeyboard(ime);
        }
    }
}
