/*
 * Shows the selecter's first-time dialog whenever this runnable is run.
 */
package unnamed;

import com.sohu.inputmethod.multimedia.MultiMediaSelecter;

public class MultiMediaSelecterRunnable implements Runnable {
	final MultiMediaSelecter selecter;
	
	public MultiMediaSelecterRunnable(MultiMediaSelecter selecter) {
		this.selecter = selecter;
	}

	@Override
	public void run() {
		MultiMediaSelecter.showFirstTimeDialogOf(selecter);
	}
}
