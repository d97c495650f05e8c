/*
 * Backs up the user dictionary for a Request. backupUserDict saves the engine's user dictionary,
 * zips the dictionary directory, skips the upload when the zip matches the last recorded backup,
 * and otherwise uploads it and records the server's answer in SettingManager. The constructor
 * registers the worker with NetWorkSettingInfoManager as its DictInfo; the getters report the file
 * name, sizes and owner computed here, and they report 0 until backupUserDict has run. A full
 * backup also stores the returned key URL, which DictUpdateWorker reads to download the archive
 * again.
 */
package unnamed;

import android.content.Context;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.NetWorkSettingInfoManager;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;
import com.sohu.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.apache.http.client.HttpClient;

public class UserDictBackupWorker implements NetWorkSettingInfoManager.DictInfo, Request.WorkProcessInterface {
    private Context context;
    private InternetConnection connection;
    private String dictName;
    private int sizeDifference;
    private int backupSize;
    private int lastSavedSize;
    private int resultCode;
    private ForegroundWindowListener windowListener;
    private boolean completed;
    private boolean inBackground;
    private Request request;
    private SettingManager settings;
    private long baseSize;
    private long baseTime;

    public UserDictBackupWorker(Context context, String dictName, String backupName) {
        this(context, dictName, backupName, Environment.messageTmpXmlPath);
    }

    public UserDictBackupWorker(Context context, String dictName, String backupName, String messageTmpXmlPath) {
        completed = false;
        inBackground = false;
        this.context = context;
        this.dictName = dictName;
        baseSize = 0L;
        baseTime = 0L;
        NetWorkSettingInfoManager.getInstance(context).setDictInfo(this);
        connection = new InternetConnection(this.context, messageTmpXmlPath);
        settings = SettingManager.getInstance(this.context);
        connection.setUploadListener(new SilentUploadListener(this));
    }

    /**
     * Returns 20 for a missing or empty dictionary directory or an upload status of 20, and 0 when
     * zipping fails or the status is otherwise not 200. It returns 15 when nothing changed, 1 when
     * an updateurl comes back, 13 on a missing response or an error entry, 12 for a full backup
     * and 14 otherwise.
     */
    private int backupUserDict() {
        IMEInterface imeService = IMEInterface.getInstance(context);
        imeService.saveUserDict();
        File backupDir = new File(Environment.dictBaseDirPath);
        File backupFile = new File(Environment.backupDictZipPath);
        if (!backupDir.exists() || backupDir.list() == null || backupDir.list().length == 0) {
            return 20;
        }
        try {
            ZipUtil.makeDirectoryToZip(backupDir, backupFile, null, 9);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            FileInputStream fis = new FileInputStream(backupFile);
            backupSize = fis.available();
            // A zip whose modification time and size both equal the stored values counts as
            // already backed up. An exception while reading the size is ignored, and the upload
            // goes ahead.
            if (settings.getLastBackupTime() == backupFile.lastModified() && settings.getLastBackupSize() == backupSize) {
                return 15;
            }
        } catch (Exception e) {
        }

        // The increment is measured against the stored size only when the stored time matches the
        // zip. A 5,000-byte zip with a different time gives a difference of 5,000; with the same
        // time and a stored 4,000, it gives 1,000.
        if (backupFile.lastModified() != settings.getLastBackupTime()) {
            lastSavedSize = 0;
        } else {
            lastSavedSize = settings.getLastBackupSize();
        }
        sizeDifference = backupSize - lastSavedSize;
        int status = connection.uploadFile(Environment.backupDictZipPath);
        if (status != 200) {
            if (status == 20) {
                return 20;
            }
        } else {
            HashMap headers = connection.getResponseData();
            if (headers == null || !headers.containsKey("updateurl")) {
                if ((headers == null || !headers.containsKey("error")) && headers != null) {
                    // Only a content value of all counts as a full backup. The server's
                    // backuptime, when present and non-empty, is parsed as a long and stored
                    // instead of the zip's own time.
                    if (headers.containsKey("content") && ((String)headers.get("content")).trim().equals("all")) {
                        if (headers.get("backuptime") == null || ((String)headers.get("backuptime")).equals("")) {
                            settings.setLastBackupTime(backupFile.lastModified());
                        } else {
                            SettingManager.getInstance(context).setLastBackupTime(Long.valueOf((String)headers.get("backuptime")).longValue());
                        }
                        settings.setLastBackupSize(backupSize);
                        // Stores the keyurl from the same response as the dictionary key URL that
                        // DictUpdateWorker reads.
                        SettingManager.getInstance(context).setDictKeyUrl(getKeyUrl());
                        completed = true;
                        return 12;
                    } else {
                        // For any other content, the zip's time is stored together with baseSize,
                        // which this class only ever sets to 0.
                        settings.setLastBackupTime(backupFile.lastModified());
                        settings.setLastBackupSize((int)baseSize);
                        return 14;
                    }
                } else {
                    return 13;
                }
            } else {
                return 1;
            }
        }
        return 0;
    }

    private String getKeyUrl() {
        HashMap headers = connection.getResponseData();
        if (headers != null && headers.containsKey("keyurl")) {
            return (String)headers.get("keyurl");
        }
        return null;
    }

    @Override
    public String getOwner() {
        return SettingManager.getInstance(context).getAccountName();
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public void attachForegroundListener(ForegroundWindowListener listener) {
        windowListener = listener;
    }

    @Override
    public void onStart(HttpClient httpClient, Request request) {
        this.request = request;
        inBackground = request.isReady();
        if (windowListener != null && !inBackground) {
            windowListener.onRequestStarted();
        }
    }

    @Override
    public String getFileName() {
        return "dict.zip";
    }

    @Override
    public void onReady(Request request) {
        if (windowListener != null) {
            windowListener.onFinish();
        }
        inBackground = true;
    }

    public void setWindowListener(ForegroundWindowListener listener) {
        windowListener = listener;
    }

    @Override
    public void onResponse(HttpClient httpClient, Request request) {
        if (windowListener != null && !inBackground) {
            windowListener.onProcessing();
        }
        resultCode = backupUserDict();
        if (windowListener != null && !inBackground) {
            windowListener.onResult(resultCode);
        }
    }

    @Override
    public String getIncrementSize() {
        return String.valueOf(sizeDifference);
    }

    @Override
    public void onCancel(Request request) {
        if (windowListener != null) {
            windowListener.onCancel();
        }
        inBackground = false;
    }

    @Override
    public void onError(HttpClient httpClient, Request request) {
        if (windowListener != null && !inBackground) {
            windowListener.onError();
        }
    }

    @Override
    public String getFileSize() {
        return String.valueOf(backupSize);
    }

    @Override
    public void onSuccess(HttpClient httpClient, Request request) {
        connection.release();
        // completed is set only by a full backup and cleared here, so shouldRetry is true between
        // those two points.
        completed = false;
        if (windowListener != null && !inBackground) {
            windowListener.onFinish();
            windowListener = null;
        }
    }

    @Override
    public String getBaseSize() {
        return String.valueOf(lastSavedSize);
    }

    @Override
    public void onFailure(HttpClient httpClient, Request request) {
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public boolean shouldRetry() {
        return completed;
    }

    /**
     * Returns the trimmed info entry only when the response has no error entry.
     */
    public String getInfoMessage() {
        if (getErrorMessage() == null) {
            HashMap headers = connection.getResponseData();
            if (headers != null && headers.containsKey("info")) {
                return ((String)headers.get("info")).trim();
            }
        }
        return null;
    }

    public String getErrorMessage() {
        HashMap headers = connection.getResponseData();
        if (headers != null && headers.containsKey("error")) {
            return (String)headers.get("error");
        }
        return null;
    }
}
