/*
 * Handles SoftwareUpdater's messages on the main thread and makes every change to its progress and
 * result dialogs. Codes 2, 3 and 4 set the bar's maximum and position, and code 6 recreates the
 * progress dialog only if it is missing. The other codes read the downloader and the dialogs
 * through owner.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;

class UpdateHandler extends Handler
{
	final SoftwareUpdater owner;
	
	UpdateHandler(SoftwareUpdater owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4:
			// Cases 4, 2 and 3 require the progress dialog to exist; both branches of checkRequest
			// create it before a download can report.
			owner.progressDialog.setProgress(msg.arg1);
			break;
		// close both dialogs
		case 1:
			if (null != owner.resultDialog  && owner.resultDialog.isShowing())
			{
			  owner.resultDialog.dismiss();
			}
			  
			if (null != owner.progressDialog  && owner.progressDialog.isShowing()) {
			  owner.progressDialog.dismiss();
			}
			
			break;
		case 2:
			owner.progressDialog.setMax(msg.arg1);
			break;
		case 3:
				owner.progressDialog.setProgress(msg.arg1);
				owner.progressDialog.setMax(msg.arg2);
			break;
		// show the progress dialog with the current state
		case 0:
		{
			// The totals come from the downloader, so a reattached download shows its real
			// position; a total of 0 leaves the bar unchanged.
			int max = owner.downloader.getTotalBytes();
			int current =  owner.downloader.getDownloadedBytes();
			if(0!=max) {
				owner.progressDialog.setMax(max);
				owner.progressDialog.setProgress(current);
			}
			owner.progressDialog.show();
			break;
		}
		// download finished, arg1 holds the result
		case 5:
			// A result dialog appears only while the progress dialog is still showing, so a result
			// arriving after it has closed is dropped.
			if (null != owner.progressDialog && owner.progressDialog.isShowing()) {
			  owner.progressDialog.dismiss();
			  owner.resultDialog = SettingManager.getInstance(owner.context).createAlertDialog(owner.context);
			  owner.resultDialog.setTitle(R.string.title_update_software);
			  // arg1 1 offers installation through InstallApkListener, 19 shows the downloader's
			  // own content text, and 0 or any other value shows the internet-failure text with
			  // dismissListener.
			  if(msg.arg1 == 1)
			    {
			      owner.resultDialog.setMessage(owner.context.getString(R.string.msg_newsw_available));
			      owner.resultDialog.setButton(AlertDialog.BUTTON_NEGATIVE, owner.context.getString(R.string.ok), new InstallApkListener(this));
				}
				else if(msg.arg1 == 19)
				{
				  owner.resultDialog.setMessage(owner.downloader.getContent());
				  owner.resultDialog.setButton(AlertDialog.BUTTON_NEGATIVE, owner.context.getString(R.string.ok), owner.dismissListener);
				}
				else if(msg.arg1 == 0)
				{
				  owner.resultDialog.setMessage(owner.context.getString(R.string.msg_internet_fail));
				  owner.resultDialog.setButton(AlertDialog.BUTTON_NEGATIVE, owner.context.getString(R.string.ok), owner.dismissListener);
				}
				else  
				{
				  owner.resultDialog.setMessage(owner.context.getString(R.string.msg_internet_fail));
				  owner.resultDialog.setButton(AlertDialog.BUTTON_NEGATIVE, owner.context.getString(R.string.ok), owner.dismissListener);
				}

			  owner.resultDialog.show();
			}
			
			break;
    case 6:
      // Recreates the dialog only if it is missing but does not show it; a following code 0 does
      // that.
      owner.showProgressDialog();
      break;
    default:
      break;
		}
	}
}
