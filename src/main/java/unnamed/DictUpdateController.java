package unnamed;

import android.content.Context;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.NetWorkSettingInfoManager;
import com.sohu.inputmethod.internet.NetWorkSettingInfoManager.DictInfo;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.internet.Request.DictOperateInterface;
import com.sohu.inputmethod.internet.Request.WorkProcessInterface;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;
import com.sohu.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.HttpClient;

/**
 * 将pc端词库导入到手机shuru
 * 该类实现整个导入过来的网络整个过程的跟踪处理
 *
 */
public class DictUpdateController implements DictInfo, DictOperateInterface, WorkProcessInterface {
    private InternetConnection connection;
    private ForegroundWindowListener listener;
    private Request request;
    private int updateResult;
    private boolean downloading = false;
    private boolean requestDone = false;
    private int localBytes, remoteBytes, pendingBytes;
    private Context context;
    
    public DictUpdateController(Context context) {
    	this.context = context;
        NetWorkSettingInfoManager.getInstance(this.context).setDictInfo(this);
        connection = new InternetConnection(this.context, Environment.messageTmpXmlPath);
    }

    private int doUpdate() {
    	IMEInterface.getInstance(context).saveUserDict();
        int updateResultCode;
        File pcDict = new File(Environment.pcDictZipPath);
        File dictBaseDir = new File(Environment.dictBaseDirPath);
        File dictUsr = new File(Environment.dictBaseDirPath + "sgim_usr.bin");
        int status;
        boolean hasLocalDict = false;
        if (dictBaseDir.exists() && dictUsr.exists()) {
            hasLocalDict = true;
            try {
                ArrayList<String> files = new ArrayList<String>();
                files.add(Environment.dictBaseDirPath + "sgim_usr.bin");
                ZipUtil.makeFilesToZip(files, pcDict,
                        null, 9);
                hasLocalDict = true;
            } catch (Exception e) {
            }
        }
        
        if (hasLocalDict) {
			try { 
				FileInputStream fileIn = new FileInputStream(pcDict);
				localBytes = fileIn.available();

				if (localBytes == 0) {
					return 20;
				}
	        } catch (Exception e) {
	        }
			remoteBytes = 0;
			pendingBytes = localBytes - remoteBytes;
		}

        status = connection.uploadFile(hasLocalDict ? Environment.pcDictZipPath : null);
        if (status == 200) {
            HashMap data = connection.getResponseData();
            if (data == null) {
                updateResultCode = 13;
            } else if (data != null && data.containsKey("updateurl")) {
                updateResultCode = 1;
            } else if (data.containsKey("error")) {
                updateResultCode = 13;
            } else if (data.containsKey("keyurl")) {
                String address = (String)data.get("keyurl");
                status = connection.downloadFile(address, Environment.pcDictZipPath);
                if ( status == 24) {
                	if (!requestDone) {
                        this.operate(null);
                	}
                    downloading = true;
                    updateResultCode = 22;
                } else {
                    updateResultCode = 21; 
                }
            } else {
                updateResultCode = 21; 
            }
        } else {
            updateResultCode = (status == 20) ? 21 : 0;
        }
       
        return updateResultCode;
    }

    /**
     * Extract the error message from currently {@link #connection}.
     */
    private String extractMessage() {
        HashMap data = connection.getResponseData();
        if (data != null && data.containsKey("error")) {
            return (String) data.get("error");
        } else if (data != null && data.containsKey("info")) {
            return ((String) data.get("info")).trim();
        }
        return null;
    }

    @Override
    public String getOwner() {
    	return SettingManager.getInstance(context).getAccountName();
    }

    @Override
    public void attachForegroundListener(ForegroundWindowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(HttpClient httpClient, Request req) {
        this.request = req;
        this.requestDone = request.isReady();
        if (listener != null && !requestDone) {
            listener.onRequestStarted();
        }
    }

    @Override
    public boolean operate(Request r) {
        IMEInterface.getInstance(context).release(false);
        if (new File(Environment.dictBaseDirPath + "sgim_ex.bin").exists()) {
            ZipUtil.UnZipFile(Environment.pcDictZipPath, Environment.dictBaseDirPath, "sgim_ex.bin");
        } else {
            ZipUtil.UnZipFile(Environment.pcDictZipPath, Environment.dictBaseDirPath);
        }
        // 更新用户词库
        IMEInterface.getInstance(context).init();

        File pcDictZipFile = new File(Environment.pcDictZipPath);
        if (pcDictZipFile.exists()) {
            pcDictZipFile.delete();
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String getFileName() {
        return "pc_dict.zip";
    }

    /** {@inheritDoc} */
    @Override
    public void onReady(Request req) {
        if (listener != null) {
            listener.onFinish();
        }
        requestDone = true;
    }

    /**
     * @param listener
     */
    public void setListener(ForegroundWindowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(HttpClient httpClient, Request request) {
        if (listener != null && !requestDone) {
            listener.onProcessing();
        }
        updateResult = doUpdate();
        if (listener != null && !requestDone) {
            listener.onResult(updateResult);
        }
    }

    @Override
    public String getIncrementSize() {
        return String.valueOf(pendingBytes);
    }

    @Override
    public void onCancel(Request request) {
        if (listener != null) {
            listener.onCancel();
        }
        requestDone = false;
    }

    @Override
    public void onError(HttpClient httpClient, Request request) {
        if (listener != null && !requestDone) {
            listener.onError();
        }
    }

    @Override
    public String getFileSize() {
        return String.valueOf(localBytes);
    }

    /**
     * @param request
     */
    public void setRequest(Request request) {
        this.request  = request;
    }

    @Override
    public void onSuccess(HttpClient httpClient, Request request) {
        connection.release();
        downloading = false;
        if (listener != null && !requestDone) {
            listener.onFinish();
            listener = null;
        }
    }

    @Override
    public String getBaseSize() {
        return String.valueOf(remoteBytes);
    }

    @Override
    public void onFailure(HttpClient httpClient, Request request) {
        downloading = false;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public boolean shouldRetry() {
        return downloading;
    }

    /**
     * Get last error message produced by the {@link DictUpdateController}.
     * @return error message produced by worker process, {@code null} if none.
     */
    public String getMessage() {
        return extractMessage();
    }
}
