/*
 * OK-button handler for the log dialog shown by LogFeedBackPrivacyListener; it only dismisses the
 * dialog it was clicked in.
 */
package unnamed;

import android.content.DialogInterface;

class LogDialogDismissListener implements android.content.DialogInterface.OnClickListener
{

    final LogFeedBackPrivacyListener owner;

    LogDialogDismissListener(LogFeedBackPrivacyListener privacylistener)
    {
        super();
        owner = privacylistener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int index)
    {
        dialogInterface.dismiss();
    }
}
