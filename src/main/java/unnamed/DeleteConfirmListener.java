/*
 * When the delete dialog's yes button is pressed, removes the row at the parent listener's
 * position through the tab.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.CellDictManagerTab;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final CellItemClickListener parentListener;

	DeleteConfirmListener(CellItemClickListener item_) {
		parentListener = item_;
	}

	public void onClick(DialogInterface dialog, int which) {
		CellDictManagerTab.removeCellAtFor(parentListener.adapter.tab,
				parentListener.position);
	}
}
