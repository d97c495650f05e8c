/*
 * Transfer listener given to the connection before the advertisement picture downloads; every
 * callback is empty, so progress reports have no effect.
 */
package unnamed;

import com.sohu.inputmethod.internet.HttpClients.Interfaces.TransferListener;

class ThemeAdvertisementListener implements TransferListener{
	final ThemeAdvertisementUpdater owner;
	ThemeAdvertisementListener(ThemeAdvertisementUpdater owner){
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
