package unnamed;

import android.content.Context;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.NetWorkSettingInfoManager;

import java.util.HashMap;

/**
 * Logs an account in to the server. login() answers 10 logged in, 11 the server refused the
 * account, 1 the app must be upgraded first, 0 the server could not be reached (18 aborted);
 * logged in, getKeyUrl() is where the account's backed-up dictionary is, null when it has none.
 */
public class LoginTask {
    private String name;
    private String password;
    private InternetConnection connection;

    public LoginTask(String name, String password, Context context) {
        this.name = name;
        this.password = password;
        connection = new InternetConnection(context, Environment.messageTmpXmlPath);
    }

    public int login() {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("u", NetWorkSettingInfoManager.encryptByDefaultKey(name));
        fields.put("p", NetWorkSettingInfoManager.encryptByDefaultKey(password));
        int code = connection.postLogin(fields);
        if (code != 200) {
            return code == 18 ? 18 : 0;
        }
        HashMap data = connection.getResponseData();
        if (data != null && data.containsKey("updateurl")) {
            return 1;
        }
        if (data == null || data.containsKey("error")) {
            return 11;
        }
        return 10;
    }

    /** The server's message refusing the login, null when there is none. */
    public String getErrorMessage() {
        HashMap data = connection.getResponseData();
        if (data != null && data.containsKey("error")) {
            return ((String) data.get("error")).trim();
        }
        return null;
    }

    public String getKeyUrl() {
        HashMap data = connection.getResponseData();
        if (data != null && data.containsKey("keyurl")) {
            return ((String) data.get("keyurl")).trim();
        }
        return null;
    }
}
