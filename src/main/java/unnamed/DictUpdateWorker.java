/*
 * Fetches the user's dictionary archive for a Request and installs it into the input engine.
 * onResponse calls checkAndApplyUpdate, which logs in with the stored account, takes the key URL
 * from the login and downloads the archive with resume support. In foreground it then unpacks the
 * archive while the engine is released. A background download leaves the archive in place, and
 * operate() runs the same unpack sequence so the archive can be applied later. Window listener
 * callbacks are made only for foreground runs.
 */
package unnamed;

import android.content.Context;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;
import com.sohu.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.apache.http.client.HttpClient;

public class DictUpdateWorker implements Request.DictOperateInterface, Request.WorkProcessInterface {
    private int resultCode;
    private Context context;
    private InternetConnection connection;
    private ForegroundWindowListener windowListener;
    private boolean completed;
    private boolean inBackground;
    private Request request;

    public DictUpdateWorker(Context context) {
        completed = false;
        inBackground = false;
        this.context = context;
        connection = new InternetConnection(this.context, Environment.messageTmpXmlPath);
    }

    /**
     * Returns the login code when it is not 10, 23 when the login gives no key URL, 1 when the
     * file info carries an updateurl, 17 after a completed download, and 16 otherwise.
     */
    private int checkAndApplyUpdate() {
        SettingManager settingsMgr = SettingManager.getInstance(context);
        LoginTask task = new LoginTask(settingsMgr.getAccountName(), settingsMgr.getAccountPassword(), context);
        int result = task.login();
        if (result == 10) {
            String keyUrl = task.getKeyUrl();
            if (keyUrl == null) {
                result = 23;
            } else {
                String oldIncrementKeyUrl = settingsMgr.getDictKeyUrl();
                // A new key URL is only stored. When it matches the stored one and a partial
                // archive exists, the download resumes from that file's size; for example, a
                // 40,000-byte partial file sets resume position 40,000.
                if (oldIncrementKeyUrl == null || !oldIncrementKeyUrl.equals(keyUrl)) {
                    settingsMgr.setDictKeyUrl(keyUrl);
                } else {
                    File incrementFile = new File(Environment.restoreDictZipPath);
                    if (incrementFile.exists()) {
                        connection.setResume(true);
                        try {
                            FileInputStream fis = new FileInputStream(incrementFile);
                            connection.setResumePosition(fis.available());
                            fis.close();
                        } catch (Exception e) {
                            // If the size cannot be read, resume is turned off.
                            connection.setResume(false);
                        }
                    }
                }
                if (connection.requestFileInfo(keyUrl, Environment.restoreDictZipPath) == 200) {
                    HashMap headers = connection.getResponseData();
                    if (headers == null || !headers.containsKey("updateurl")) {
                        int ret = connection.downloadFile(keyUrl, Environment.restoreDictZipPath);
                        if (ret == 24) {
                            if (!inBackground) {
                                IMEInterface service = IMEInterface.getInstance(context);
                                // The engine is released before its dictionary files are
                                // overwritten and re-initialised afterwards so it loads the
                                // unpacked files; the archive is then deleted.
                                service.release(false);
                                File oldFile = new File(Environment.dictBaseDirPath + "sgim_ex.bin");
                                if (oldFile.exists()) {
                                    ZipUtil.UnZipFile(Environment.restoreDictZipPath, Environment.dictBaseDirPath, "sgim_ex.bin");
                                } else {
                                    ZipUtil.UnZipFile(Environment.restoreDictZipPath, Environment.dictBaseDirPath);
                                }
                                service.init();
                                File dictFile = new File(Environment.restoreDictZipPath);
                                if (dictFile.exists()) {
                                    dictFile.delete();
                                }
                            }
                            // Set for both foreground and background downloads; shouldRetry
                            // returns it until onSuccess clears it.
                            completed = true;
                            return 17;
                        }
                    } else {
                        return 1;
                    }
                }
                result = 16;
            }
        }
        return result;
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

    /**
     * Repeats the foreground install steps from checkAndApplyUpdate on the archive at the restore
     * path and always returns true.
     */
    @Override
    public boolean operate(Request request) {
        IMEInterface imeService = IMEInterface.getInstance(context);
        imeService.release(false);
        File oldFile = new File(Environment.dictBaseDirPath + "sgim_ex.bin");
        if (oldFile.exists()) {
            ZipUtil.UnZipFile(Environment.restoreDictZipPath, Environment.dictBaseDirPath, "sgim_ex.bin");
        } else {
            ZipUtil.UnZipFile(Environment.restoreDictZipPath, Environment.dictBaseDirPath);
        }
        imeService.init();
        File dictFile = new File(Environment.restoreDictZipPath);
        if (dictFile.exists()) {
            dictFile.delete();
        }
        return true;
    }

    @Override
    public void onReady(Request request) {
        // Unlike onSuccess, keeps the window listener after telling it the foreground part
        // finished.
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
        resultCode = checkAndApplyUpdate();
        if (windowListener != null && !inBackground) {
            windowListener.onResult(resultCode);
        }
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

    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public void onSuccess(HttpClient httpClient, Request request) {
        // Releases the connection and clears completed, so shouldRetry turns false once the
        // request ends.
        connection.release();
        completed = false;
        if (windowListener != null && !inBackground) {
            windowListener.onFinish();
            windowListener = null;
        }
    }

    @Override
    public void onFailure(HttpClient httpClient, Request request) {
    }

    @Override
    public boolean shouldRetry() {
        return completed;
    }
}
