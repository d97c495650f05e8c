/*
 * Opens an info dialog when a row's content area is tapped, using the tab's text for the stored
 * position as the message. The positive button's label is chosen first and kept as the tab's
 * pending name. The confirm listener later compares that name to decide between install and
 * removal.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.CellDictManagerTab;

class CellInfoClickListener implements View.OnClickListener {

	final CellDictAdapter adapter;
	final int position;

	CellInfoClickListener(CellDictAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View view) {

		// In mode 0 the label is cancel-install if the row's file is already installed, and
		// install otherwise; other modes use the delete label.
		if (CellDictManagerTab.getSelectionMode(adapter.tab) == 0) {
			CellDictManagerTab.setPendingName(
					adapter.tab,
					CellDictManagerTab.getInstalledList(adapter.tab).contains(
							CellDictManagerTab.getSdcardFileList(adapter.tab)
									.get(position)) ? CellDictManagerTab
							.getAppContext(adapter.tab).getString(
									R.string.cell_install_cancel)
							: CellDictManagerTab.getAppContext(adapter.tab)
									.getString(R.string.cell_install));
		} else {
			CellDictManagerTab.setPendingName(adapter.tab,
					CellDictManagerTab.getAppContext(adapter.tab).getString(
							R.string.delete));
		}

		// Each tap builds a new dialog and replaces the tab's stored notice dialog with it.
		CellDictManagerTab.setNoticeDialog(adapter.tab,
				new AlertDialog.Builder(CellDictManagerTab.getContext(
						adapter.tab))
						.setTitle(R.string.title_cell_info)
						.setIcon(R.drawable.logo).create());

		CellDictManagerTab.getNoticeDialog(adapter.tab).setMessage(
				CellDictManagerTab.buildCellInfoTextFor(adapter.tab, position));
		// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
		CellDictManagerTab.getNoticeDialog(adapter.tab).setButton(
				-1,
				CellDictManagerTab.getPendingName(adapter.tab),
				new CellInfoConfirmListener(this));
		CellDictManagerTab.getNoticeDialog(adapter.tab).setButton(
				-2,
				CellDictManagerTab.getAppContext(adapter.tab).getString(
						R.string.close), new CellInfoCancelListener(this));
		CellDictManagerTab.getNoticeDialog(adapter.tab).show();
	}
}
