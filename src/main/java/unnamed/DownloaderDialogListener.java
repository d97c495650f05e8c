/*
 * Button listener for the downloader's alert dialogs; its click callback is empty.
 */
package unnamed;

import android.content.DialogInterface;

class DownloaderDialogListener implements DialogInterface.OnClickListener {
	
	final DictDownloader owner;
	
	DownloaderDialogListener (DictDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {		
	}		
}
