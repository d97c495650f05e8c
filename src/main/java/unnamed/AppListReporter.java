package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.internet.Request.WorkProcessInterface;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import java.util.HashMap;
import java.util.List;

import org.apache.http.client.HttpClient;

/**
 * This class is designed to report user's application list to the server.
 * 
 *
 */
public class AppListReporter implements WorkProcessInterface {
    private InternetConnection mConnection;
    private Context mContext;
    private boolean mStatus = false;

    /**
     * Constructor, passing in the application context.
     * 
     * @param context
     *            Application context.
     */
    public AppListReporter(Context context) {
        mContext = context;
        mConnection = new InternetConnection(mContext, Environment.filesDirPath + Environment.fileSeparator + "SoftwareStatistics-messagetmp.xml");
    }

    /**
     * Method to communicate with server.
     */
    private void reportApps() {
        int code = mConnection.postAppList(buildAppList());
        if (code == 200) {
            HashMap data = mConnection.getResponseData();
            if (data != null && data.containsKey("update")
                    && ((String) data.get("update")).equals("success")) {
            }
        }
    }

    /**
     * Packup user's application list into a String, using separator '|', example :
     * App1|App2|App3.
     *
     * @return A String contained the information of user's application list.
     */
    private String buildAppList() {
        PackageManager packageManager = mContext.getPackageManager();
        List<ApplicationInfo> applications = packageManager
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        StringBuilder sb = new StringBuilder();
        for (ApplicationInfo info : applications) {
            sb.append(info.loadLabel(packageManager).toString()).append('|');
        }
        return sb.substring(0, sb.length() - 1);
    }

    @Override
    public void attachForegroundListener(ForegroundWindowListener listener) {
        // NO-OP.
    }

    @Override
    public boolean shouldRetry() {
        return mStatus;
    }

    @Override
    public void onStart(HttpClient httpClient, Request request) {
        // NO-OP.
    }

    @Override
    public void onReady(Request req) {
        // NO-OP.
    }

    @Override
    public void onResponse(HttpClient httpClient, Request request) {
        reportApps();
    }

    @Override
    public void onCancel(Request request) {
    	// NO-OP.
    }

    @Override
    public void onError(HttpClient httpClient, Request request) {
        mStatus = true; // Set request status to request again.
    }

    @Override
    public void onSuccess(HttpClient httpClient, Request request) {
        mConnection.release();
        mStatus = false;
    }

    @Override
    public void onFailure(HttpClient httpClient, Request request) {
    	// NO-OP.
    }

}
