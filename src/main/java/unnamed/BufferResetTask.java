package unnamed;

import android.content.Context;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import org.apache.http.client.HttpClient;

/**
 * Sends the input log the keyboard collected (SogouIME.inputLog) to the server in the
 * background (request type 8, sogou.action.senduserinputs) and empties it once sent.
 */
public class BufferResetTask implements Request.WorkProcessInterface {
    private InternetConnection connection;
    private Request request;

    public BufferResetTask(Context context) {
        connection = new InternetConnection(context, Environment.messageTmpXmlPath);
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public void onResponse(HttpClient httpClient, Request request) {
        String inputs = SogouIME.inputLog.toString();
        if (connection.postUserInputs(inputs) == 200) {
            SogouIME.inputLog.delete(0, inputs.length());
        }
    }

    @Override
    public void attachForegroundListener(ForegroundWindowListener listener) {
    }

    @Override
    public void onStart(HttpClient httpClient, Request request) {
        this.request = request;
    }

    @Override
    public void onReady(Request request) {
    }

    @Override
    public void onCancel(Request request) {
    }

    @Override
    public void onError(HttpClient httpClient, Request request) {
    }

    @Override
    public void onSuccess(HttpClient httpClient, Request request) {
        connection.release();
    }

    @Override
    public void onFailure(HttpClient httpClient, Request request) {
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }
}
