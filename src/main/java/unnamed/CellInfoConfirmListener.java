/*
 * Carries out the action chosen in the info dialog for the row position held by the parent
 * listener.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.CellDictManagerTab;

class CellInfoConfirmListener implements DialogInterface.OnClickListener {

	final CellInfoClickListener parentListener;

	CellInfoConfirmListener(CellInfoClickListener listener_) {
		parentListener = listener_;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Set before either branch, so a rescan is flagged for removal as well as for install.
		CellDictManagerTab.setNeedsCellScan(parentListener.adapter.tab, true);
		if (CellDictManagerTab.getSelectionMode(parentListener.adapter.tab) == 0) {
			// The choice rests on string equality with the localized install label; any other
			// pending name, such as cancel-install, removes the file from the installed list.
			if (CellDictManagerTab
					.getPendingName(parentListener.adapter.tab)
					.equals(CellDictManagerTab.getAppContext(
							parentListener.adapter.tab).getString(
							R.string.cell_install)))
				CellDictManagerTab.getInstalledList(parentListener.adapter.tab)
						.add(CellDictManagerTab.getSdcardFileList(
								parentListener.adapter.tab).get(
								parentListener.position));
			else
				CellDictManagerTab.getInstalledList(parentListener.adapter.tab)
						.remove(CellDictManagerTab.getSdcardFileList(
								parentListener.adapter.tab).get(
								parentListener.position));

			CellDictManagerTab.getAdapter(parentListener.adapter.tab)
					.notifyDataSetChanged();
			CellDictManagerTab.updateButtonsFor(parentListener.adapter.tab);
		} else
			CellDictManagerTab.removeCellAtFor(parentListener.adapter.tab,
					parentListener.position);
	}
}
