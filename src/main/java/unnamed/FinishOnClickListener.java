/*
 * Dialog click listener that finishes the settings launcher activity for whatever button it is
 * attached to, ignoring the dialog and the button index.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIMESettingsLauncher;

public class FinishOnClickListener
        implements DialogInterface.OnClickListener
{

    final SogouIMESettingsLauncher launcher;

    public FinishOnClickListener(SogouIMESettingsLauncher launcher)
    {
        this.launcher= launcher;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        this.launcher.finish();
    }
}
