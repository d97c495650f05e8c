/*
 * Runnable that posts empty messages 2 and then 4 to the tab's handler, in that order; the handler
 * does the actual work.
 */
package unnamed;

import com.sohu.inputmethod.settings.CellDictManagerTab;

public class CellRefreshTask implements Runnable {

	final CellDictManagerTab tab;

	private CellRefreshTask(CellDictManagerTab tab) {
		this.tab = tab;
	}

	public CellRefreshTask(CellDictManagerTab tab,
			CellDictHandler cellDictHandler) {
		this(tab);
	}

	public void run() {
		CellDictManagerTab.getHandler(tab)
				.sendEmptyMessage(2);
		CellDictManagerTab.getHandler(tab).sendEmptyMessage(4);
	}
}
