/*
 * Neutral (privacy) button of the user-experience dialog. Each click switches the dialog message
 * between the short improvement text and the same text with the privacy declaration appended, and
 * flips the shared privacy-shown flag to match. It then writes false into mShowing, which the yes
 * and no buttons later set back to true.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIMESettings;

import java.lang.reflect.Field;

class ExperiencePrivacyListener
        implements DialogInterface.OnClickListener
{
    final SettingsMessageHandler handler;

    ExperiencePrivacyListener(SettingsMessageHandler paramSettingsMessageHandler)
    {
        this.handler = paramSettingsMessageHandler;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        if (!SogouIMESettings.isPrivacyShown(this.handler.settings))
        {
            // The expanded message is the improvement text, a colon and newline, the declaration
            // title, a newline, then the privacy details, all taken from string resources.
            SogouIMESettings.getDialog(this.handler.settings).setMessage(this.handler.settings.getResources().getString(R.string.txt_user_experience_improvement) + ":\n" + this.handler.settings.getResources().getString(R.string.txt_privacy_declaration) + "\n" + this.handler.settings.getResources().getString(R.string.txt_privacy_user_experience_improvement));
            SogouIMESettings.setPrivacyShown(this.handler.settings, true);
        }
        else
        {
            SogouIMESettings.getDialog(this.handler.settings).setMessage(this.handler.settings.getResources().getString(R.string.txt_user_experience_improvement));
            // Clearing the flag makes the next click expand the message again, so clicks alternate
            // between the two texts.
            SogouIMESettings.setPrivacyShown(this.handler.settings, false);
        }
        try
        {
            // Clears the dialog's private mShowing flag through reflection
            Field localField = paramDialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            localField.setAccessible(true);
            localField.set(paramDialogInterface, Boolean.valueOf(false));
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
    }
}
