/*
 * When a settings dialog button is clicked, calls openSettings with 0. It stores a changed
 * selection through SettingManager after a network check, closes the dialog and clears
 * cloudPending, then resets the keyboard view or just updates the keyboard. The clicked button is
 * ignored, so any button leads to the same steps.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.settings.SettingManager;

public class SettingsDialogListener
implements DialogInterface.OnClickListener
{
	final Context context;
    final int index;
    final SogouIME ime;

    public SettingsDialogListener(SogouIME ime, int index, Context context)
    {
        this.ime = ime;
        this.index = index;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        SogouIME.openSettings(ime,0);
        // The network check and the save run only when the current selection differs from index;
        // e.g. index 2 and selection 3 store "3".
        if (SogouIME.getSelectedItem(ime) != index)
        {
            ime.checkNetworkState();
            SettingManager.getInstance(context).setSelectedItem(Integer.toString(SogouIME.getSelectedItem(ime)));
        }
        SogouIME.closeDialog(ime);
        // Cleared before the branch below, so the pending cloud state is dropped whichever view
        // path runs.
        SogouIME.cloudPending = false;
        // cloudCandidateShown picks a full keyboard view reset and reload. Otherwise only the keyboard
        // is updated.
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
