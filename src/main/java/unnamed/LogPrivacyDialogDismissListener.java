/*
 * OK-button handler for the privacy dialog from LogFeedBackPrivacyDialogListener; it dismisses
 * that dialog and does nothing else.
 */
package unnamed;

import android.content.DialogInterface;

class LogPrivacyDialogDismissListener implements DialogInterface.OnClickListener {
    final LogFeedBackPrivacyDialogListener owner;

    LogPrivacyDialogDismissListener(LogFeedBackPrivacyDialogListener privacylistener)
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
