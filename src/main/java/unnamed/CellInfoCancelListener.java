/*
 * Handles the info dialog's close button; the empty body leaves AlertDialog's automatic dismissal
 * as its only effect.
 */
package unnamed;

import android.content.DialogInterface;

class CellInfoCancelListener implements DialogInterface.OnClickListener {

	final CellInfoClickListener parentListener;

	CellInfoCancelListener(CellInfoClickListener listener_) {
		parentListener = listener_;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
