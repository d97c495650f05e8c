/*
 * Holds a kind and a title for one cell dictionary entry, tied to the managing tab.
 */
package unnamed;

import com.sohu.inputmethod.settings.CellDictManagerTab;

public class CellInfo {

	final CellDictManagerTab tab;

	public int kind;

	public String title;

	private CellInfo(CellDictManagerTab tab) {
		this.tab = tab;
	}

	public CellInfo(CellDictManagerTab tab,
			CellDictHandler cellDictHandler) {
		this(tab);
	}

}
