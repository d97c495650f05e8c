/*
 * Runs as a request's work process to fetch a hot-dictionary listing and the pictures it names.
 * When the request responds, onResponse calls updateHotDict, which asks the server, records the
 * returned date in settings, clears non-XML files from the widget directory and downloads each
 * listed item's picture into it. The result code goes to the upgrade and foreground listeners
 * unless cancelled. onSuccess releases the connection and marks the instance cancelled, so
 * shouldRetry, which needs a finished download that was not cancelled, returns false afterwards.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.util.FileOperator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;

/**
 * 热词的下载主题
 *
 */
public class HotDictUpdater implements Request.WorkProcessInterface {
	
	private static String TAG = "RegisterController";
	private static boolean debug = false;
	
	private Context context;
	private InternetConnection connection;	
	private UpgradeDictionary.upgradeListener upgradeListener;
	/**
	 * requestRunning holds request.isReady() from onStart and, while true, suppresses the
	 * foreground progress and result callbacks; cancelled blocks result delivery once onSuccess
	 * has run.
	 */
	private boolean requestRunning = false, downloaded = false, cancelled;
	private ForegroundWindowListener foregroundListener;
	
	private void log(String s) {
		if (debug) {
			Log.d(TAG, s);
		}
	}
	
	public HotDictUpdater(Context c) {
		this.context = c;
		cancelled = false;
		connection = new InternetConnection(this.context,
				Environment.themeWidgetDirPath + Environment.messageTmpXmlName);
	}
	
	/*
	 * 首先从服务器获取需要下载的信息，再下载相应的图片，完成后返回7
	 */
	public int updateHotDict() {
		int ret = 0;
		File destFile = new File(Environment.themeWidgetDirPath);
		if (!destFile.isDirectory()) {
			FileOperator.createDirectory(Environment.themeWidgetDirPath,
					true);
		}
		log("[[upgrade]] get the Hot dict from server");
		int responseCode = connection.requestHotDict();
		HashMap response;
		// Any code other than 200 or 18 leaves ret at 0, and 18 is passed through unchanged.
		if (responseCode == 200) {
			response = connection.getResponseData();
			// A response carrying updateurl stops here with 1, before any files are touched or
			// pictures downloaded.
			if (response != null && response.containsKey("updateurl")) {
				ret = 1;
			
			} else {
				if (response != null && response.containsKey("date")) {
					log("setLastUpdateThemeTime,"
							+ (String) response.get("date"));
					SettingManager.getInstance(context)
							.prepareHotDictUpdate();
					SettingManager.getInstance(context).setLastUpdateThemeTime(
							(String) response.get("date"));
				}			
				
				File file = new File(Environment.themeWidgetDirPath);
				// Non-XML files are deleted so the directory holds only the pictures downloaded
				// below; each name is appended to the directory path directly, so that path must
				// end in a separator.
				if (file.isDirectory()) {
					String[] children = file.list();
					for (String str : children) {						
						if (!str.endsWith(".xml")) {
							(new File(Environment.themeWidgetDirPath + str))
									.delete();
						}
					}
				}
				
				ArrayList hdTypes = connection.getThemeItems();
				Iterator iterator = hdTypes.iterator();
				while (iterator.hasNext()) {
					ThemeItem themeItem = (ThemeItem) iterator.next();
					downloadPic(themeItem);
				}
				
				// Failures in single downloadPic calls do not change the outcome: once every item
				// has been attempted, downloaded becomes true and 7 is returned.
				downloaded = true;
				ret = 7;
			}
		} else if (responseCode == 18) {
			ret = 18;
		}
		
		return ret;
	}
	
	public boolean downloadPic(ThemeItem item) {
		String url = item.picUrl;
		boolean isSuccess = true;
		
		// The saved name is everything after the last slash, so a/b/c.png is stored as c.png; a
		// URL without a slash yields the whole string.
		String name = url.substring(url.lastIndexOf('/') + 1);
		log("[downloadPics] file name = " + name);
		if (connection.downloadFile(url, Environment.themeWidgetDirPath
				+ name) != HttpStatus.SC_OK) {
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	@Override
	public void attachForegroundListener(ForegroundWindowListener listener) {
	}
	
	@Override
	public void onStart(HttpClient httpClient, Request request) {
		requestRunning = request.isReady();
		if (foregroundListener != null) {
			foregroundListener.onRequestStarted();
		}
	}
	
	@Override
	public void onReady(Request request) {
		if (debug) {
			Log.d(TAG, "do nothing for the register proces ......");
		}
		
	}
	
	@Override
	public void onResponse(HttpClient httpClient, Request request) {
		if (foregroundListener != null && !requestRunning) {
			foregroundListener.onProcessing();
		}
		
		int ret = updateHotDict();
		if (upgradeListener != null && !cancelled) {
			upgradeListener.onUpgradeFinished(ret);
		}
		if (foregroundListener != null && !requestRunning && !cancelled) {
			foregroundListener.onResult(ret);
		}
	}
	
	@Override
	public void onCancel(Request request) {

	}
	
	@Override
	public void onError(HttpClient httpClient, Request request) {
		if (foregroundListener != null) {
			foregroundListener.onError();
		}
	}
	
	@Override
	public void onSuccess(HttpClient httpClient, Request request) {
		connection.release();
		cancelled = true;
		downloaded = false;
		
		if (foregroundListener != null) {
			foregroundListener.onFinish();
			foregroundListener = null;
		}
	}
	
	@Override
	public void onFailure(HttpClient httpClient, Request request) {

	}
	
	@Override
	public boolean shouldRetry() {
		return downloaded && !cancelled;
	}
	
}
