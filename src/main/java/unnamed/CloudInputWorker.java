/*
 * Performs the network step of cloud input for a Request. For type 201 it sends the engine's
 * pending cloud input and stores the reply in the engine's output buffer; for type 202 it only
 * checks whether the server host answers. Data passes through static fields on IMEInterface and
 * the IME instance, whose cloudReady flag and pending messages this class sets and cancels.
 * shouldRetry reports waitingForData, which a successful exchange sets and which resetUploadState
 * or onSuccess clear.
 */
package unnamed;

import android.content.Context;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary.StatisticsData;

import org.apache.http.client.HttpClient;

public class CloudInputWorker implements Request.WorkProcessInterface {
    private Request request;
    private InternetConnection connection;
    private boolean waitingForData;
    private boolean inBackground;
    private int resultCode;
    private int uploadedLength;
    private String serverHost;
    private Context context;

    public CloudInputWorker(Context context) {
        waitingForData = false;
        inBackground = false;
        uploadedLength = -1;
        serverHost = null;
        this.context = context;
        resultCode = -1;
        connection = new InternetConnection(this.context, null);
        serverHost = InternetConnection.getBaseUrl(this.context);
    }

    /**
     * Sets cloudReady from a ping to the base URL host; on success it also asks the IME to recheck
     * its network state.
     */
    private void checkHostReachable() {
        if (Environment.pingHost(serverHost)) {
            SogouIME.cloudReady = true;
            SogouIME.instance.checkNetworkState();
        } else {
            SogouIME.cloudReady = false;
        }
    }

    private Context resolveContext() {
        return context;
    }

    /**
     * Marks the current request with status 1, drops the connection and cancels the IME's pending
     * message, ending any wait for data.
     */
    public void resetUploadState() {
        waitingForData = false;
        if (request != null) {
            request.addStatus(1);
        }
        connection.disconnect();
        SogouIME.instance.cancelPendingMessage();
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public void attachForegroundListener(ForegroundWindowListener listener) {
    }

    @Override
    public void onStart(HttpClient httpClient, Request request) {
        this.request = request;
        inBackground = request.isReady();
    }

    @Override
    public void onReady(Request request) {
        inBackground = true;
    }

    @Override
    public void onResponse(HttpClient httpClient, Request request) {
        // Returns early when no IME instance exists, since every branch below uses it.
        if (SogouIME.instance == null) {
            return;
        }
        if (request.getType() == 201) {
            waitingForData = false;
            if (IMEInterface.mCloudUploadLen > 0) {
                uploadedLength = IMEInterface.mCloudUploadLen;
                byte[] inputData = IMEInterface.getInstance(context).getmCloudInputBytes();
                // Copies only the first mCloudUploadLen bytes of the input buffer, so the upload
                // has exactly that length.
                byte[] uploadData = new byte[IMEInterface.mCloudUploadLen];
                System.arraycopy(inputData, 0, uploadData, 0, IMEInterface.mCloudUploadLen);
                resultCode = connection.exchangeCloudData(uploadData, IMEInterface.getInstance(context).getCloudOutputBytes());
                IMEInterface.mCloudDownLen = connection.getCloudDownLen();
                // Checked again after the exchange; if the IME instance is gone, nothing further
                // is done.
                if (SogouIME.instance == null) {
                    return;
                }
                // A result other than 35 or an empty reply counts as failure: the failure
                // statistic rises, the upload is reset, retries go to 0, and cloudReady is cleared
                // before the ping may set it again.
                if (resultCode != 35 || IMEInterface.mCloudDownLen <= 0) {
                    ++StatisticsData.getInstance(resolveContext()).cloudInputFailCount;
                    resetUploadState();
                    SogouIME.cloudReady = false;
                    SogouIME.cloudRetries = 0;
                    checkHostReachable();
                } else if (uploadedLength == IMEInterface.mCloudUploadLen) {
                    SogouIME.instance.sendCheckMessage();
                    uploadedLength = -1;
                    waitingForData = true;
                } else {
                    waitingForData = true;
                }
            } else {
                SogouIME.instance.cancelPendingMessage();
            }
        } else if (request.getType() == 202) {
            checkHostReachable();
        }
    }

    @Override
    public void onCancel(Request request) {
        inBackground = false;
    }

    @Override
    public void onError(HttpClient httpClient, Request request) {
    }

    @Override
    public void onSuccess(HttpClient httpClient, Request request) {
        connection.disconnect();
        waitingForData = false;
        if (SogouIME.instance != null) {
            SogouIME.instance.cancelPendingMessage();
        }
    }

    @Override
    public void onFailure(HttpClient httpClient, Request request) {
        // cancelled by a newer request, which is set here already: that one and its upload go on
        if (request == this.request) {
            resetUploadState();
        }
    }

    @Override
    public boolean shouldRetry() {
        return waitingForData;
    }
}
