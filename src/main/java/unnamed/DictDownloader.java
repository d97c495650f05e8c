/*
 * Starts the dictionary download as a background request of type 2 and reports its progress
 * through dialogs. startDownload either builds a new worker and request and inserts it into the
 * background service, or attaches as foreground listener to a type-2 request that is already
 * queued. Worker callbacks are turned into messages for DownloaderHandler, which does all dialog
 * work on its looper thread. That handler and the dialog listeners read context, request and the
 * dialog fields of this object directly.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import java.io.File;

public class DictDownloader implements ForegroundWindowListener {

	private DictUpdateWorker downloadTask;
	/**
	 * Button listener for the download alerts; its click callback is empty.
	 */
	DialogInterface.OnClickListener clickListener = new DownloaderDialogListener(
			this);
	private boolean pending = false;
	// progress dialog
	CustomProgressDialog progressDialog;
	// Alert dialog
	AlertDialog alertDialog;
	/**
	 * The handler is created with the object, so it binds to the looper of the thread that
	 * constructs the downloader.
	 */
	Handler handler = new DownloaderHandler(this);
	Context context;
	Request request;

	public DictDownloader(Context c) {
		context = c;
	};

	/**
	 * Creates files/dict under the app's private directory when it is absent. It returns true in
	 * every case, and startDownload ignores the result.
	 */
	private boolean ensureDictDir() {
		File dataDir = new File(context.getFilesDir().getAbsolutePath()
				+ "/dict/");
		if (!dataDir.exists()) {
			try {
				dataDir.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Builds the progress dialog only once; later calls, including handler message 9, reuse it.
	 */
	final void createProgressDialog() {
		if (progressDialog == null) {
			progressDialog = SettingManager.getInstance(context)
					.createProgressDialog(context);
			progressDialog.setTitle(R.string.title_dict_download);
			progressDialog.setIcon(R.drawable.logo);
			progressDialog.setMessage(context
					.getString(R.string.msg_dict_downloading));
			progressDialog.setProgressStyle(0);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}
	}

	public void startDownload() {
		ensureDictDir();
		// indexOfType returning -1 means no type-2 request is queued yet, so a fresh worker and
		// request are built.
		if (BackgroundService.getInstance(context).indexOfType(2) == -1) {
			downloadTask = new DictUpdateWorker(context);
			downloadTask.setWindowListener(this);
			createProgressDialog();
			request = Request.Builder.build(2,
					null, null, null, downloadTask, downloadTask, true);
			downloadTask.setRequest(request);
			// Dialog messages are sent only if the insert returns a positive value. When the
			// service reports a running request of type 5, message 10 shows the busy warning;
			// otherwise message 0 shows progress.
			if (BackgroundService.getInstance(context).insertRequest(1, request) > 0) {
				if (BackgroundService.getInstance(context)
						.getBackgroundRunningRequestType() != 5) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(10);
				}
			}
		} else {
			// Reattach path: the queued request's worker is reused and this object is added as a
			// foreground listener. No progress dialog is built on this path.
			request = BackgroundService.getInstance(context).findByType(2);
			if (request != null) {
				downloadTask = (DictUpdateWorker) request.getWorkProcess();
				request.addForegroundListener(this);
				request.reset();
			}
		}
	}

	/**
	 * The error code rides in arg1 of message 4, which the handler maps to an alert text.
	 */
	@Override
	public void onResult(int errorCode) {
		Message msg = new Message();
		msg.what = 4;
		msg.arg1 = errorCode;
		handler.sendMessage(msg);
	}

	@Override
	public void onProcessing() {
		handler.sendEmptyMessage(9);
	}

	@Override
	public void onError() {
	}

	@Override
	public void onFinish() {
		handler.sendEmptyMessage(8);
	}

	/**
	 * Messages 9 and then 0 are queued in that order, so the progress dialog is created before it
	 * is shown.
	 */
	@Override
	public void onCancel() {
		handler.sendEmptyMessage(9);
		handler.sendEmptyMessage(0);
	}

	/**
	 * Message 0 dismisses any alert and shows the progress dialog.
	 */
	@Override
	public void onRequestStarted() {
		handler.sendEmptyMessage(0);

	}
}
