/*
 * A click does nothing here, so any button just lets the dialog close. The stored owner is not
 * read in this class.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Button of DictUploader's result dialogs; the dialog's own dismissal is the only effect.
 */
class UploaderDialogListener implements DialogInterface.OnClickListener {

	final DictUploader owner;

	UploaderDialogListener(DictUploader owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
