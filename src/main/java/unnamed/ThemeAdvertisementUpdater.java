/*
 * Runs as a request's work process to refresh the theme-advertisement picture. onResponse calls
 * checkThemeAdvertisement, which requests the listing and compares the MD5 of the file at the
 * connection's path with the one stored in settings. Only when that yields 28 does
 * downloadThemeAdvertisement clear the directory, fetch the advertised picture and mark the
 * advertisement ready with its date. onSuccess adds status 1 to the request, then aborts and
 * releases the connection.
 */
package unnamed;

import android.content.Context;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;
import com.sohu.util.MD5;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.apache.http.client.HttpClient;

/**
 * 主题的宣传
 *
 */
public class ThemeAdvertisementUpdater implements Request.WorkProcessInterface{
	private InternetConnection connection;
	private Context context;
	private boolean finished = false;
	private int resultCode;

	private void log(String msg) {
	}
	
	public ThemeAdvertisementUpdater(Context context) {
		this.context = context;
		connection = new InternetConnection(this.context,
				Environment.themeAdvertisementDir + Environment.themeAdvertisementXmlName);
	}

	@Override
	public void onStart(HttpClient httpClient, Request request) {

	}

	@Override
	public void onReady(Request request) {

	}

	@Override
	public void onSuccess(HttpClient httpClient, Request request) {
		if (request != null)
			request.addStatus(1);

		connection.abort();
		connection.release();
		finished = false;
	}

	@Override
	public void onFailure(HttpClient httpClient, Request request) {

	}

	@Override
	public void onResponse(HttpClient httpClient, Request request) {
		if(checkThemeAdvertisement() == 28){
			resultCode = downloadThemeAdvertisement();
		}
	}

	@Override
	public void onCancel(Request httprequest) {

	}

	@Override
	public void onError(HttpClient httpClient, Request request) {

	}

	/**
	 * 删除目录中除xml文件以外的文件，再删除目录本身
	 */
	private static boolean deleteRecursive(File dir, String fatherDir) {
		boolean result = false;
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				
					// Names are matched by suffix against the advertisement XML name and joined to
					// fatherDir by plain concatenation, so fatherDir must be this directory's path
					// ending in a separator; the first failed delete returns false and stops.
					if(!children[i].endsWith(Environment.themeAdvertisementXmlName)){
						boolean success = (new File(fatherDir + children[i]))
							.delete();
						if (!success) {
							result = false;
							return result;
						}
					}
				
			}
		}
		// While the kept XML file is still inside, the directory is not empty and this delete
		// returns false; the caller does not check the result.
		result = dir.delete();
		return result;
	}
	
	private int downloadThemeAdvertisement(){
		int res = 0;
		log("[[updateThemeAdvertisementRes]]");
		
		File dir = new File(Environment.themeAdvertisementDir);
		if (dir != null && dir.isDirectory()) {
			deleteRecursive(dir, Environment.themeAdvertisementDir);
		}
		
		// Recreates the directory in case the delete above removed it; when it already exists,
		// mkdirs changes nothing.
		dir.mkdirs();
		
		AdInfo adInfo = connection.getAdInfo();

		HashMap response = connection.getResponseData();

		if (response != null
				&& response.containsKey("themeadvertisements")) {
			connection.setTransferListener(new ThemeAdvertisementListener(this));

			// With no ad info, the picture step is skipped and the advertisement is still marked
			// ready.
			if (adInfo != null) {
				String url = adInfo.picUrl;
				String name = url.substring(url.lastIndexOf('/') + 1);
				log("[[themeAdvertisement]] download new pic = " + name);

				File file = new File(Environment.themeAdvertisementDir + name);
				if (file.exists() && file.isFile()) {
					file.delete();
				}

				// Any status other than 24 clears the stored MD5 and returns 0 without marking the
				// advertisement ready, so the next check sees a changed hash.
				if (connection.downloadFile(url, Environment.themeAdvertisementDir + name) != 24) {
					SettingManager.getInstance(context).setThemeAdvertisementMd5("");
					return 0;
				}
			}
			SettingManager.getInstance(context).setThemeAdvertisementReady(true);
			if (response.containsKey("date")) {
				SettingManager.getInstance(context).setThemeAdvertisementDate((String) response.get("date"));
			}
			res = 28;

		} else {
			res = 29;
			log("[[themeAdvertisement]] no need to down theme advertisement");
		}	
		return res;
	}
	
	public int checkThemeAdvertisement() {
		int res = 0;
		File dir = new File(Environment.themeAdvertisementDir);
		if (dir != null && (!dir.isDirectory())) {
			dir.mkdirs();
		}

		int responseCode = connection.requestThemeAdvertisement();
		HashMap response;

		if (responseCode == 200) {
			File file = new File(Environment.themeAdvertisementDir + Environment.themeAdvertisementXmlName);
			String oldMD5 = SettingManager.getInstance(context).getThemeAdvertisementMd5();
			String newMD5 = "";
			
			if (file.exists() && file.isFile()) {
				try {
					MD5 md5 = new MD5();
					newMD5 = md5.getMD5(file);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// newMD5 stays empty when the file is missing or hashing throws; that case marks the
			// advertisement not ready and ends as 29.
			if (newMD5 == null || newMD5 == "") {
				SettingManager.getInstance(context).setThemeAdvertisementReady(false);
			} else if (!newMD5.equals(oldMD5)) {
				response = connection.getResponseData();
				if (response != null && response.containsKey("themeadvertisements")) {				
					res = 1;
					SettingManager.getInstance(context).setThemeAdvertisementMd5(newMD5);
				}		
				SettingManager.getInstance(context).setThemeAdvertisementReady(false);
			}
			
			if (res != 0) {
				res = 28;
			} else {
				res = 29;
			}
		} else if (responseCode == 18) {
			res = 18;
		}
		return res;
	}
	
	@Override
	public boolean shouldRetry() {
		return finished;
	}

	@Override
	public void attachForegroundListener(ForegroundWindowListener listener) {
	}
}
