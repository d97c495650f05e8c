/*
 * Transfer listener installed before the recommended-theme pictures download; all three callbacks
 * are empty, so progress reports are accepted and dropped.
 */
package unnamed;

import com.sohu.inputmethod.internet.HttpClients.Interfaces.TransferListener;

class ThemeRecommendListener implements TransferListener{
	final ThemeRecommendUpdater owner;
	ThemeRecommendListener(ThemeRecommendUpdater owner){
		this.owner = owner;
	}
	
	@Override
	public void onStartTransfer(int totalBytes) {
		
	}

	@Override
	public void onTransferring(int downloadedBytes, int totalBytes) {
		
	}

	@Override
	public void onFinishTransfer(int downloadedBytes, int totalBytes) {
		
	}
	
}
