/*
 * Toggles a row's install state when its select icon is tapped, or asks to delete it outside
 * selection mode 0. Installing adds the row's SD card file to both the installed list and the
 * pending-add list; uninstalling removes it from both. Every tap flags the tab for a rescan and
 * ends by refreshing the adapter.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.CellDictManagerTab;

class CellItemClickListener implements View.OnClickListener {

	final CellDictAdapter adapter;
	final int position;

	CellItemClickListener(CellDictAdapter adapter_, int position) {
		adapter = adapter_;
		this.position = position;
	}

	public void onClick(View view) {

		CellDictManagerTab.setNeedsCellScan(adapter.tab, true);

		if (CellDictManagerTab.getSelectionMode(adapter.tab) == 0) {
			// An already installed file falls to the else branch and is uninstalled, so repeated
			// taps toggle.
			if (!CellDictManagerTab.getInstalledList(adapter.tab).contains(
					CellDictManagerTab.getSdcardFileList(adapter.tab).get(
							position))
					&& (position < CellDictManagerTab.getSdcardFileList(
							adapter.tab).size())) {
				// no more than 20 entries may be installed
				if (CellDictManagerTab.getInstalledList(adapter.tab).size() + 1 > 20) {
					// With 20 files installed, 21 > 20 refuses the add and only shows the
					// max-selection dialog if the tab has one; with 19, 20 > 20 is false and the
					// add goes ahead.
					if (CellDictManagerTab.getMaxSelectDialog(adapter.tab) != null)
						CellDictManagerTab.getMaxSelectDialog(adapter.tab).show();
				} else if (!CellDictManagerTab.getInstalledList(adapter.tab)
						.contains(
								CellDictManagerTab.getSdcardFileList(adapter.tab)
										.get(position))) {
					CellDictManagerTab.getInstalledList(adapter.tab).add(
							CellDictManagerTab.getSdcardFileList(adapter.tab).get(
									position));
					// The pending-add list is checked first, so this path never queues the same
					// file twice.
					if (!CellDictManagerTab.getPendingAddList(adapter.tab).contains(
							CellDictManagerTab.getSdcardFileList(adapter.tab).get(
									position)))
						CellDictManagerTab.getPendingAddList(adapter.tab).add(
								CellDictManagerTab.getSdcardFileList(adapter.tab)
										.get(position));
				}
			} else {
				CellDictManagerTab.getInstalledList(adapter.tab).remove(
						CellDictManagerTab.getSdcardFileList(adapter.tab).get(
								position));
				CellDictManagerTab.getPendingAddList(adapter.tab).remove(
						CellDictManagerTab.getSdcardFileList(adapter.tab).get(
								position));
				if ((CellDictManagerTab.getInstalledList(adapter.tab).size() == 0)
						&& (CellDictManagerTab.getSdcardFileList(adapter.tab)
								.size() != 0))
					;
			}

			// Button state is refreshed after every mode 0 outcome, including a refused add.
			CellDictManagerTab.updateButtonsFor(adapter.tab);
		} else {
			// Delete mode reuses the tab's one delete dialog. Its message and buttons are
			// rewritten on each tap with listeners for this position, and the title comes from the
			// cell info map keyed by the row's file.
			CellInfo info = (CellInfo) CellDictManagerTab.getCellInfoMap(
					adapter.tab).get(
					CellDictManagerTab.getSdcardFileList(adapter.tab)
							.get(position));
			CellDictManagerTab.getDeleteDialog(adapter.tab).setMessage(
					CellDictManagerTab.getAppContext(adapter.tab).getString(
							R.string.title_cell_delete_confirm, info.title));
			CellDictManagerTab.getDeleteDialog(adapter.tab).setButton(
					-1,
					CellDictManagerTab.getAppContext(adapter.tab).getString(
							R.string.btn_yes),
					new DeleteConfirmListener(this));
			CellDictManagerTab.getDeleteDialog(adapter.tab).setButton(
					-2,
					CellDictManagerTab.getAppContext(adapter.tab).getString(
							R.string.btn_no), new DeleteCancelListener(this));
			if (CellDictManagerTab.getDeleteDialog(adapter.tab) != null)
				CellDictManagerTab.getDeleteDialog(adapter.tab).show();
		}
		CellDictManagerTab.getAdapter(adapter.tab).notifyDataSetChanged();

	}
}
