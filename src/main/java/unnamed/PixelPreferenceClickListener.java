/*
 * Turns a tap on a list item into a confirmed choice: it records the index, passes -1, the
 * positive button code, to the preference's onClick, then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.ui.PixelPreference;

public class PixelPreferenceClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final PixelPreference preference;

    public PixelPreferenceClickListener(PixelPreference pixelpreference)
    {
        preference = pixelpreference;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        PixelPreference.setClickedIndex(preference, i);
        preference.onClick(dialoginterface, -1);
        dialoginterface.dismiss();
    }
}
