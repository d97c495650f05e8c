package unnamed;

import android.content.Context;
import android.util.Log;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.NetWorkSettingInfoManager;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.internet.Request.WorkProcessInterface;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import java.util.HashMap;

import org.apache.http.client.HttpClient;

public class RegisterController implements WorkProcessInterface {
    private static String TAG = "RegisterController";
    private static boolean DEBUG = false;
    private InternetConnection connection;
    private String username;
    private String password;
    private String extraInfo;
    private int result;
    private ForegroundWindowListener listener;
    private boolean completed = false;
    private Request request;

    public RegisterController(String username, String password, String extraInfo, Context context) {
        this.username = username;
        this.password = password;
        this.extraInfo = extraInfo;
        connection = new InternetConnection(context, Environment.messageTmpXmlPath);
    }

    /**
     * To do register for a new account.
     * <p>
     *     Note this method may be very time-consuming, please call it in
     *     background and don't block the UI thread.
     * </p>
     */
    private int register() {
        HashMap<String, String> tmp = new HashMap<String, String>();
        tmp.put("u", NetWorkSettingInfoManager.encryptByDefaultKey(username));
        tmp.put("p", NetWorkSettingInfoManager.encryptByDefaultKey(password));
        int code = connection.postRegister(tmp);
        if (DEBUG) {
            Log.d(TAG, "register code:" + code);
        }
        if (DEBUG) {
            Log.d(TAG, "username:" + username);
        }
        int regRes;
        if (code == 200) {
            HashMap data = connection.getResponseData();
            if (data != null && data.containsKey("updateurl")) {
                regRes = 1;
            } else if (data != null && data.containsKey("error")) {
                regRes = 9;
            } else {
                completed = true;
                regRes = 8;
            }
        } else if (code != 18) {
            regRes = 0;
        } else {
            regRes = 18;
        }
        return regRes;
    }

    /**
     * Cancel all following steps for the current register procedure.
     */
    public void cancel() {
        completed = false;
        listener = null;
        if (request != null) {
            if (DEBUG) {
                Log.d(TAG, "     cancel the pc merge controller process through set flag to canceled");
            }
            request.addStatus(1);
        }
        connection.release();
    }

    /**
     * To attach the corresponding request.
     * @param req the register request.
     */
    public void setRequest(Request req) {
        this.request = req;
    }

    /** {@inheritDoc} */
    @Override
    public void attachForegroundListener(ForegroundWindowListener listener) {
        return;
    }

    @Override
    public void onStart(HttpClient httpClient, Request request) {
        if (listener != null) {
            listener.onRequestStarted();
        }
    }

    /**
     * get the error message from the {@link #connection}.
     * @return the message contained by connection, {@code null} for no
     * error message.
     */
    public String getErrorMessage() {
        HashMap data = connection.getResponseData();
        if (data != null && data.containsKey("error")) {
            return ((String) data.get("error")).trim();
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void onReady(Request req) {
        if (DEBUG) {
            Log.d(TAG, "do nothing for the register proces ......");
        }
        // do nothing
    }

    public void setListener(ForegroundWindowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(HttpClient httpClient, Request request) {
        if (listener != null) {
            listener.onProcessing();
        }
        result = register();
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    public void onCancel(Request request) {
        // NO-OP
    }

    @Override
    public void onError(HttpClient httpClient, Request request) {
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onSuccess(HttpClient httpClient, Request request) {
        connection.release();
        completed = false;
        if (listener != null) {
            listener.onFinish();
            listener = null;
        }
    }

    @Override
    public void onFailure(HttpClient httpClient, Request request) {
        // NO-OP
    }

    @Override
    public boolean shouldRetry() {
        return completed;
    }
}
