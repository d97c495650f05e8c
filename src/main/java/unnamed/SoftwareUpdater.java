/*
 * Downloads a software update in the background and reports its progress in dialogs. startUpdate
 * checks the secure setting for installs from non-market sources. When that setting is on,
 * checkRequest either queues a new type 5 request around a fresh SoftwareUpgradeController, or
 * reattaches to the controller of a type 5 request already queued. Request callbacks arrive
 * through the ForegroundWindowListener methods and are turned into messages for UpdateHandler,
 * which does all dialog work. progressDialog, resultDialog, downloader and dismissListener are
 * shared with UpdateHandler and the listener classes.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.HttpClients;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

public class SoftwareUpdater implements ForegroundWindowListener
{
    private Request pendingRequest;
    CustomProgressDialog progressDialog;
    AlertDialog resultDialog;
    SoftwareUpgradeController downloader;
    
    double progress;
    DialogInterface.OnClickListener dismissListener = new UpdateIgnoreListener(this);
    Context context;
    private HttpClients.Interfaces.TransferListener transferListener;

    public SoftwareUpdater(Context context)
	{
		this.context = context;
		transferListener = new TransferListenerAdapter(this);
	}
    
    /**
     * Removes any queued message with the same what before building the new one, so only the
     * latest of that kind is delivered; falls back to a plain Message if obtainMessage returns
     * null.
     */
    final Message createMessage(int what, int arg1, int arg2)
    {
    	handler.removeMessages(what);
    	Message msg = handler.obtainMessage(what, arg1, arg2);
    	if(null == msg)
    		{
    			msg = new Message();
    			msg.what = what;
    			msg.arg1 = arg1;
    			msg.arg2 = arg2;
    		}
    	return msg;
    }
    

  private static void logDebug(String msg)
  {
  }

  private void checkRequest()
  {
	// An index of -1 means no type 5 request is in the service queue, so a new one is created.
	if(BackgroundService.getInstance(context).indexOfType(5) == -1)
	{
		// The dialog and downloader are created before the request because the request carries the
		// downloader, and message 0 reads both.
		showProgressDialog();
		createDownloader();
		pendingRequest = Request.Builder.build(5, null, null, null, downloader, null, false);
		if(BackgroundService.getInstance(context).insertRequest(1, pendingRequest) > 0)
			{
				handler.sendEmptyMessage(0);
			}
	}
	else
	{
        SoftwareUpdater.logDebug("[[checkRequest]] find the request in the queue, will switch the process to foreground");
	    pendingRequest = BackgroundService.getInstance(context).findByType(5);
	    // When findByType returns null, nothing is shown or attached.
	    if(null != pendingRequest)
	      {
		  // The running controller gets this updater's transfer listener and the request gets this
		  // updater as a foreground listener, so an existing download reports to this dialog;
		  // reset is called last.
		  downloader = (SoftwareUpgradeController) pendingRequest.getWorkProcess();
	          if(null != downloader)
	          downloader.setTransferListener(transferListener);	          
	        showProgressDialog();
	        pendingRequest.addForegroundListener(this);
	        pendingRequest.reset();
	      }
	}
  }

  final void showProgressDialog()
  {
    // The dialog is built only once per updater, so message 6 of UpdateHandler reuses the same
    // dialog.
    if (null == progressDialog)
      {
	progressDialog = SettingManager.getInstance(context).createProgressDialog(context);
	progressDialog.setTitle(context.getString(R.string.title_update_software));
	progressDialog.setIcon(R.drawable.logo);
	progressDialog.setMessage(context.getString(R.string.msg_software_downloading));
	progressDialog.setCancelable(false);
	progressDialog.setProgressStyle(1);
	progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DownloadCancelListener(this));
      }
  }
  
  private void createDownloader()
  {
    downloader = new SoftwareUpgradeController(context);
    downloader.setListener(this);
    downloader.setTransferListener(transferListener);
  }
  
  public void startUpdate()
  {
    
    // Defaults to 0 when the setting is absent, which shows the install warning instead of
    // downloading.
    if(Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1)
    {
	  checkRequest();
    }
    else {
      android.app.AlertDialog msgConfirmDlg = SettingManager.getInstance(context).createAlertDialog(context);

      msgConfirmDlg.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), dismissListener);
      msgConfirmDlg.setTitle(context.getResources().getString(R.string.title_update_software));
      msgConfirmDlg.setIcon(R.drawable.logo);

      msgConfirmDlg.setMessage(context.getString(R.string.msg_install_warning));
      msgConfirmDlg.show();
    }
  }
  
  @Override
  public void onRequestStarted()
    {

      // Each callback only posts a message, so dialog changes run on the handler's thread and not
      // on the caller's.
      handler.sendEmptyMessage(0);

    }
  @Override
  public void onResult(int arg1)
  {
    // createMessage discards an undelivered earlier result before this one is posted.
    handler.sendMessage(createMessage(5, arg1, 0));
  }
  
  @Override
  public void onProcessing() {
  }
  
  @Override
  public void onError()
    {
	  handler.sendEmptyMessage(6);
    }
  
  @Override
  public void onFinish()
    {
        handler.sendEmptyMessage(1);
    }
  
  @Override
  public void onCancel()
  {
	// Code 6 makes sure the progress dialog exists before code 0 shows it again; the handler
	// processes them in this order.
	handler.sendEmptyMessage(6);
    handler.sendEmptyMessage(0);
  }
  
  /**
   * As a field initializer this runs before the constructor body, so the handler exists before any
   * callback can use it.
   */
  Handler   handler = new UpdateHandler(this);
}
