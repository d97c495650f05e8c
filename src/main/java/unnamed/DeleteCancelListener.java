/*
 * Handles the delete dialog's no button; the empty body leaves AlertDialog's automatic dismissal
 * as its only effect.
 */
package unnamed;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {

	final CellItemClickListener parentListener;

	DeleteCancelListener(CellItemClickListener item_) {
		parentListener = item_;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
