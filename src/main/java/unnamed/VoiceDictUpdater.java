/*
 * Uploads the locally stored voice dictionary zip as a request's work process and reports its
 * sizes through the DictInfo interface. The constructor registers the instance with the network
 * settings manager. onResponse fills the byte counters from the zip before uploading, so the size
 * getters return 0 until the first response. A successful upload deletes the zip, resets the
 * static lastEventTime to 0, and disables voice upload when the server answers with stop.
 */
package unnamed;

import android.content.Context;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.NetWorkSettingInfoManager;
import com.sohu.inputmethod.internet.NetWorkSettingInfoManager.DictInfo;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;
import com.sohu.util.FileOperator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.HttpClient;

public class VoiceDictUpdater implements DictInfo, Request.WorkProcessInterface{
	
	private InternetConnection connection;
	private Context context;
	private Request request;
	/**
	 * All three are filled together in onResponse; the upload always starts from zero, so
	 * remainingBytes equals totalBytes.
	 */
	private int remainingBytes, downloadedBytes, totalBytes;
	
	public VoiceDictUpdater(Context context){
		this.context = context;
		connection = new InternetConnection(this.context,
				Environment.messageTmpXmlPath);
		NetWorkSettingInfoManager.getInstance(this.context).setDictInfo(this);
	}

	@Override
	public String getOwner() {
		return null;
	}

	@Override
	public String getFileName() {
		return "voice_dict.zip";
	}

	@Override
	public String getIncrementSize() {
		return String.valueOf(remainingBytes);
	}

	@Override
	public String getFileSize() {
		return String.valueOf(totalBytes);
	}

	@Override
	public String getBaseSize() {
		return String.valueOf(downloadedBytes);
	}

	@Override
	public String getDescription() {
		return "";
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	@Override
	public void onFailure(HttpClient httpClient, Request request) {
		
	}

	@Override
	public void onReady(Request request) {
		
	}

	@Override
	public void onResponse(HttpClient httpClient, Request request) {
		String fileName = Environment.voiceDictZipPath;
		try {
			FileInputStream is = new FileInputStream(fileName);
			downloadedBytes = 0;
			// available() on a newly opened file stream is taken as the total size, so a 4096-byte
			// zip gives totalBytes 4096 and remainingBytes 4096.
			totalBytes = is.available();	
			remainingBytes = totalBytes - downloadedBytes;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return ;
		} catch (IOException e) {
			e.printStackTrace();
			return ;
		}

		int ret = connection.uploadFile(fileName);
		// Only HTTP 200 deletes the local zip; any other result leaves it on disk.
		if(ret == 200){
			SogouIME.lastEventTime = 0;
			File file = new File(fileName);
			FileOperator.deleteFile(file);
			
			HashMap response = connection.getResponseData();
			if (response != null && response.containsKey("stop")) {
				SettingManager.getInstance(context).setVoiceUploadEnabled(false);
			}
		}

	}

	@Override
	public void onStart(HttpClient httpClient, Request request) {
		
	}

	@Override
	public void onSuccess(HttpClient httpClient, Request request) {
		
	}

	@Override
	public boolean shouldRetry() {
		return false;
	}

	@Override
	public void attachForegroundListener(ForegroundWindowListener listener) {
		
	}

	@Override
	public void onCancel(Request httprequest) {
		
	}

	@Override
	public void onError(HttpClient httpClient, Request request) {
		
	}

	
}
