/*
 * Checks the server for a newer package and, when autoDownload is set, downloads it to a fixed
 * path, answering the request queue's callbacks as it goes. onResponse runs checkUpdate, which
 * does the whole exchange through one InternetConnection and leaves a code in resultCode. cancel
 * and onCancel stop the work. showNotification, clearNotification and cancelNotification all use
 * notification id 3, so a new install notice replaces the old one and either clearing method
 * removes it.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.NotificationStatus;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.HttpClient;

/**
 * 软件升级后台工作
 *
 */
public class SoftwareUpgradeTask implements Request.WorkProcessInterface{
	boolean downloading = false;
	private InternetConnection connection;
	private Request pendingRequest, request;
	/**
	 * finished starts false and is only ever set to false, so shouldRetry always returns false.
	 */
	private boolean autoDownload, finished = false;
	Context context;
	/**
	 * Byte counters. lastBytes is reset to 0 before each download, and the transfer listener gets
	 * this task along with the response.
	 */
	int totalBytes, downloadedBytes, lastBytes;
	boolean notifyPending = false;
	private int resultCode;
	
	void log(String msg) {
	}

	public SoftwareUpgradeTask(Context context, boolean autoDownload) {
		this.context = context;
		connection = new InternetConnection(this.context,
				Environment.messageTmpXmlPath);
		this.autoDownload = autoDownload;
	}

	@Override
	public void onStart(HttpClient httpClient, Request request) {
		this.request = request;
		// The download flag starts as the request's ready state; onReady sets it to true later.
		downloading = request.isReady();
	}

	@Override
	public void onReady(Request request) {
		downloading = true;
	}

	@Override
	public void onSuccess(HttpClient httpClient, Request request) {
		if (pendingRequest != null) {
			// Marks the queued request with status 1, as cancel does for the started one, before
			// the connection is aborted and released.
			pendingRequest.addStatus(1);
		}
		connection.abort();
		connection.release();
		finished = false;
	}

	@Override
	public void onFailure(HttpClient httpClient, Request request) {

	}

	@Override
	public void onResponse(HttpClient httpClient, Request request) {
		// The check, the download and the notice all happen inside this callback.
		resultCode = checkUpdate();
	}

	@Override
	public void onCancel(Request request) {
		// notifyPending guards the removal, so the notice is cancelled once and the flag is
		// cleared first.
		downloading = false;
		if (notifyPending) {
			notifyPending = false;
			cancelNotification();
		}
	}

	@Override
	public void onError(HttpClient httpClient, Request request) {

	}

	/**
	 * Result codes: 1 when a package is found, either already on disk, just downloaded or only
	 * announced. 19 when a 200 response has no updateurl. 18 when requestSoftwareUpdate returns
	 * 18. 0 for any other response, or when downloadFile does not return 24.
	 */
	private int checkUpdate() {
		int ret = 0;
		log("[[updateSoftware]]");
		// Any earlier install notice is removed before each check.
		clearNotification();
		int responseCode = connection.requestSoftwareUpdate();
		HashMap response;
		if (responseCode == 200) {
			response = connection.getResponseData();
			if (response != null && response.containsKey("updateurl")) {
				if (autoDownload) {
					lastBytes = 0;
					connection.setTransferListener(new SoftwareTransferListener(this, response));
					String url = (String) response.get("updateurl");
					// name is the text after the last slash, so a url ending in /x/new.apk gives
					// new.apk. With no slash, lastIndexOf gives -1 and the whole url is the name.
					String name = url.substring(url.lastIndexOf('/') + 1);
					log("[[updateSoftware]] download new name = " + name);
					File file = new File(Environment.sogouImeApkPath);

					if (file.exists() && file.isFile()) {
						log("[[updateSoftware]] old file name = "
								+ SettingManager.getInstance(context).getDownloadedApkName());
						// A file with the recorded name is not fetched again; the install notice
						// shows the trimmed content text instead.
						if (SettingManager.getInstance(context).getDownloadedApkName().equals(name)) {
							showNotification(((String) response.get("content"))
									.trim());
							return 1;
						} else {
							// A package under another name is deleted, so the new download takes
							// the same path.
							file.delete();
						}

					}
					if (connection.downloadFile(url,
							Environment.sogouImeApkPath) == 24) {
						// The name is recorded only when downloadFile returns 24, so the next
						// check can match it against the file.
						SettingManager.getInstance(context).setDownloadedApkName(name);
						try {
							// chmod 644 leaves the file writable by its owner and readable by all
							// other users. A failure to run it is only printed, and ret still
							// becomes 1.
							Runtime.getRuntime().exec("chmod 644 "
									+ Environment.sogouImeApkPath);
						} catch (IOException e) {
							e.printStackTrace();
						}
						ret = 1;
					}

				} else {
					NotificationStatus.updateFindNewSoftwareNotify(context, "");
					ret = 1;
				}
			} else {
				// With no update offered, any package left at the path is removed.
				File file = new File(Environment.sogouImeApkPath);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				log("[[updateSoftware]] no need to upgrade software");
				ret = 19;
			}
		} else if (responseCode == 18) {
			ret = 18;
		}
		return ret;
	}

	void showNotification(String version) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent installIntent = new Intent(context, AutoUpgradeReceiver.class);
		installIntent.setAction("sogou.action.installsoftware");
		installIntent.putExtra("sogou.extra.version.intro", version);
		// Broadcast to AutoUpgradeReceiver with the install action and the version text as an
		// extra, using request code 0 and no flags.
		PendingIntent appIntent = PendingIntent.getBroadcast(context, 0,
				installIntent, 0);
		Notification notification = new Notification(R.drawable.logo_ok,
				version, System.currentTimeMillis());
		notification.setLatestEventInfo(context, context.getString(R.string.title_software_download),
				version, appIntent);
		// Id 3 is shared with clearNotification and cancelNotification.
		nm.notify(3, notification);
	}

	/**
	 * Acts on the request last passed to onStart, if there was one, then aborts the shared
	 * connection.
	 */
	public void cancel() {
		if (request != null) {
			request.addStatus(1);
		}
		connection.abort();
	}

	@Override
	public boolean shouldRetry() {
		return finished;
	}

	/**
	 * 
	 * 取消升级通知
	 */

	public void clearNotification() {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(3);
	}
	
	private void cancelNotification() {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(3);
	}

	@Override
	public void attachForegroundListener(ForegroundWindowListener listener) {
	}
}
