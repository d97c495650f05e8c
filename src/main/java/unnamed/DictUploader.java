/*
 * Uploads the local user dictionary as a background request of type 1, using the stored account
 * name and password. It also shows the last backup time in a checkbox preference. startUpload
 * either builds a new worker and request and queues them, or attaches as listener to a type-1
 * request already queued. Worker callbacks are turned into messages for UploaderHandler, which
 * changes the dialogs and calls updateSummary on success.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 上传本地用户词库
 * 
 */
public class DictUploader implements ForegroundWindowListener {

	/**
	 * Worker for the current upload; the handler reads its error message for result code 13.
	 */
	UserDictBackupWorker uploadTask;
	Request request;
	DialogInterface.OnClickListener clickListener = new UploaderDialogListener(this);
	/**
	 * Preference whose summary updateSummary rewrites.
	 */
	private CheckBoxPreference preference;

	// progress dialog
	CustomProgressDialog progressDialog;

	// Alert dialog
	AlertDialog alertDialog;

	/**
	 * Created with the object, so it binds to the looper of the constructing thread.
	 */
	Handler handler = new UploaderHandler(this);

	Context context;

	public DictUploader(Context c, CheckBoxPreference preference) {
		this.context = c;
		this.preference = preference;
	};

	/**
	 * Debug hook with an empty body; messages passed to it go nowhere.
	 */
	static void log(String str) {
	}

	/**
	 * Builds the progress dialog once; message 6 and startUpload call this before message 0 shows
	 * it.
	 */
	final void createProgressDialog() {
		if (progressDialog == null) {
			progressDialog = SettingManager.getInstance(context)
					.createProgressDialog(context);
			progressDialog.setTitle(R.string.title_dict_upload);
			progressDialog.setIcon(R.drawable.logo);
			progressDialog.setProgressStyle(0);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(context.getString(R.string.msg_uploading));
		}
	}

	/**
	 * A positive stored backup time is appended to the label in the form date, hour and minute.
	 * Zero or a negative value shows the label alone.
	 */
	final void updateSummary() {
		long milli = SettingManager.getInstance(context).getLastBackupTime();
		if (milli > 0) {
			Date date = new Date(milli);
			// "hh" is the 12-hour field and the pattern has no AM/PM marker, so a backup at 13:05
			// is shown as 01:05.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm");
			preference.setSummary(context
					.getString(R.string.sum_latest_upload_time)
					+ formatter.format(date));
		} else {
			preference.setSummary(context
					.getString(R.string.sum_latest_upload_time));
		}
	}

	public void startUpload() {
		// -1 means no type-1 request is queued, so a fresh worker with the account credentials is
		// created.
		if (BackgroundService.getInstance(context).indexOfType(1) == -1) {
			SettingManager settingManager = SettingManager.getInstance(context);
			uploadTask = new UserDictBackupWorker(context,
					settingManager.getAccountName(), settingManager.getAccountPassword());
			uploadTask.setWindowListener(this);
			createProgressDialog();
			request = Request.Builder.build(
					1, null, null,
					null, uploadTask, false);
			uploadTask.setRequest(request);
			// On a positive insert result, message 6 and then 0 show the progress dialog. If the
			// service is running a type-5 request, message 7 shows the busy warning instead.
			if (BackgroundService.getInstance(context).insertRequest(1, request) > 0) {
				if (BackgroundService.getInstance(context)
						.getBackgroundRunningRequestType() != 5) {
					handler.sendEmptyMessage(6);// destroy pending dialog
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(7);// warning
				}
			}
		} else {
			// Reattach path: the queued request's worker is reused, this object is added as
			// foreground listener, and the request is reset.
			request = BackgroundService.getInstance(context)
					.findByType(1);
			if (request != null) {
				uploadTask = (UserDictBackupWorker) request.getWorkProcess();
				request.addForegroundListener(this);
				request.reset();
			}
		}
	}

	/**
	 * The result code goes in arg1 of message 4; code 12 also refreshes the preference summary.
	 */
	@Override
	public void onResult(int errorCode) {
		Message msg = new Message();
		msg.what = 4;
		msg.arg1 = errorCode;
		handler.sendMessage(msg);
	}

	/**
	 * Message 6 dismisses any alert and makes sure the progress dialog exists.
	 */
	@Override
	public void onProcessing() {
		handler.sendEmptyMessage(6);

	}

	@Override
	public void onError() {
	}

	/**
	 * Message 5 dismisses both dialogs.
	 */
	@Override
	public void onFinish() {
		handler.sendEmptyMessage(5);

	}

	/**
	 * Messages 6 and then 0 are queued in that order, so the progress dialog exists before it is
	 * shown.
	 */
	@Override
	public void onCancel() {
		handler.sendEmptyMessage(6);
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onRequestStarted() {
		handler.sendEmptyMessage(0);
	}
}
