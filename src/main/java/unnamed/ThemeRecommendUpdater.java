/*
 * Runs as a request's work process to refresh recommended themes and their pictures. onResponse
 * calls checkThemeRecommend, which requests the listing and compares the MD5 of the file at the
 * connection's path with the one in settings. A result of 26 leads to downloadThemeRecommend,
 * which clears the directory and downloads a square and a candidate picture for every theme. It
 * marks recommendations ready with their date only if all of them succeed. onSuccess adds status 1
 * to the request and aborts and releases the connection.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.HttpClient;

/**
 * 推荐的主题
 *
 */
public class ThemeRecommendUpdater implements Request.WorkProcessInterface{

	private InternetConnection connection;
	private Context context;
	private boolean finished = false;


	private int resultCode;

	private void log(String msg) {
	}
	public ThemeRecommendUpdater(Context context) {
		log("ThemeRecommendController construct function");
		this.context = context;
		connection = new InternetConnection(this.context,
				Environment.themeRecommendDirPath + Environment.themeRecommendXmlName);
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
		if(checkThemeRecommend() == 26){
			resultCode = downloadThemeRecommend();
		}
	}

	@Override
	public void onCancel(Request httprequest) {

	}

	@Override
	public void onError(HttpClient httpClient, Request request) {

	}
	
	/**
	 * 下载图片
	 */
	private boolean downloadPic(RecommendTheme recommendTheme, String url){
		boolean isSuccess = true;
		// The local name is the text after the last slash, so a/b/x.png is saved as x.png, and an
		// existing file with that name is deleted first.
		String name = url.substring(url.lastIndexOf('/') + 1);
		log("[[themeRecommend]] download new pic = " + name);

		File file = new File(Environment.themeRecommendDirPath + name);
		if (file.exists() && file.isFile()) {
			file.delete();
		}

		// Only status 24 from downloadFile counts as success.
		if (connection.downloadFile(url, Environment.themeRecommendDirPath + name) != 24) {	
			isSuccess = false;
		}
		return isSuccess;
	}
	
	/**
	 *fatherDir指要保存文件的地址,当前应为Environment.themeRecommendDirPath
	 */
	private static boolean deleteRecursive(File dir, String fatherDir) {
		boolean result = false;
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				
					// Files whose names end with the recommendation XML name are kept, so the
					// directory is not empty and its final delete fails; the caller does not check
					// the result.
					if(!children[i].endsWith(Environment.themeRecommendXmlName)){
						boolean success = (new File(fatherDir + children[i]))
						.delete();
						if (!success) {
							result = false;
							return result;
						}
					}
				
			}
		}
		result = dir.delete();
		return result;
	}
	
	private int downloadThemeRecommend(){
		int res = 0;
		log("[[updateThemeRecommendRes]]");
	
		File dir = new File(Environment.themeRecommendDirPath);
		if (dir != null && dir.isDirectory()) {
			deleteRecursive(dir, Environment.themeRecommendDirPath);
		}
		
		//如果存在，就不用再创建了,条件满足dir一定存在
		dir.mkdirs();
		
		ArrayList themes = connection.getRecommendThemes();
		HashMap response = connection.getResponseData();
		// All three conditions must hold; a null theme list or a missing themerecommends key
		// returns 27 without downloading.
		if (response != null
				&& response.containsKey("themerecommends") && themes != null) {
			connection.setTransferListener(new ThemeRecommendListener(this));
			//判断是否全部下载成功了
			boolean isSuccess = true;
			for (Iterator it = themes.iterator();it.hasNext();){
				RecommendTheme recommendTheme = (RecommendTheme)it.next();
				// The loop stops at the first failed picture, square or candidate, leaving
				// isSuccess false; pictures saved earlier stay on disk.
				isSuccess = downloadPic(recommendTheme, recommendTheme.squarePicUrl);
				if(!isSuccess){
					res = 0;
					break;
				}
				isSuccess = downloadPic(recommendTheme, recommendTheme.candidatePicUrl);
				if(!isSuccess){
					res = 0;
					break;
				}
			}
			
			if(isSuccess){
				SettingManager.getInstance(context).setThemeRecommendReady(true);
				if (response.containsKey("date")) {
					SettingManager.getInstance(context).setThemeRecommendDate((String) response.get("date"));
				}
				res = 26;
			} else {
				// Clearing the stored MD5 makes the next check's hash differ from it, so a later
				// response with themerecommends reaches the download again; ready stays false as
				// the check set it.
				SettingManager.getInstance(context).setThemeRecommendMd5("");
			}
			
		} else {
			res = 27;
			log("[[themeRecommend]] no need to down theme recommend");
		}	
		return res;
	}
	
	public int checkThemeRecommend() {
		int ret = 0;
		File dir = new File(Environment.themeRecommendDirPath);
		if (dir != null && (!dir.isDirectory())) {
			dir.mkdirs();
		}

		int responseCode = connection.requestThemeRecommend();
		HashMap response;

		//如果新的MD5为空，则认为不需要更新
		if (responseCode == 200) {
			File file = new File(Environment.themeRecommendDirPath + Environment.themeRecommendXmlName);
			String oldMD5 = SettingManager.getInstance(context).getThemeRecommendMd5();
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

			// newMD5 stays empty when the file is missing or hashing throws; that case marks
			// recommendations not ready and returns 27.
			if (newMD5 == null || newMD5 == "") {
				SettingManager.getInstance(context).setThemeRecommendReady(false);
			} else if (!newMD5.equals(oldMD5)) {
				response = connection.getResponseData();
				if (response != null && response.containsKey("themerecommends")) {				
					ret = 1;
					SettingManager.getInstance(context).setThemeRecommendMd5(newMD5);
				}			
				SettingManager.getInstance(context).setThemeRecommendReady(false);
			}
			
			if (ret != 0) {
				ret = 26;
			} else {
				ret = 27;
			}
		} else if (responseCode == 18) {
			ret = 18;
		}
		return ret;
	}
	

	
	@Override
	public boolean shouldRetry() {
		return finished;
	}
	@Override
	public void attachForegroundListener(ForegroundWindowListener listener) {
		
	}
}
