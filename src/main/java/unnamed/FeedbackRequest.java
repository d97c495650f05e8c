/*
 * Feedback upload run by a Request. The screen sets the text, contact, listener and request, and
 * the request then calls onStart, onResponse and finally onSuccess or onError. The send itself
 * happens inside onResponse, which turns the connection's status and reply into a result code and
 * reports it. The listener acts as the shared switch: cancel and onSuccess clear it, after which
 * every callback stays silent.
 */
package unnamed;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.FeedBackActivity;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import java.util.HashMap;

import org.apache.http.client.HttpClient;

/**
 * Sends the user's feedback and contact (request type 7). Its result, told to the screen when
 * sending failed: 0 the server could not be reached, 7 the server refused it with a message
 * (getErrorMessage). Sent (6), the screen's progress just closes.
 */
public class FeedbackRequest implements Request.WorkProcessInterface {
    private InternetConnection connection;
    private String feedback;
    private String contact;
    /**
     * Null until set, and null again after cancel or onSuccess; every callback checks it first.
     */
    private ForegroundWindowListener listener;
    private Request request;

    public FeedbackRequest(FeedBackActivity activity) {
        connection = new InternetConnection(activity.getApplicationContext(), Environment.messageTmpXmlPath);
    }

    /**
     * For example, a 200 reply with an error entry gives 7, a 200 reply without one gives 6,
     * status 18 stays 18, and any other status such as 500 becomes 0.
     */
    private int send() {
        int code = connection.sendFeedback(feedback, contact);
        if (code != 200) {
            return code == 18 ? 18 : 0;
        }
        if (getErrorMessage() != null) {
            return 7;
        }
        return 6;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setListener(ForegroundWindowListener listener) {
        this.listener = listener;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * The user gave up: the request is cancelled and the screen told nothing more.
     */
    public void cancel() {
        listener = null;
        if (request != null) {
            // The request is only flagged when setRequest was called; the connection is aborted
            // either way.
            request.addStatus(1);
        }
        connection.abort();
    }

    /** The server's message refusing the feedback, null when there is none. */
    public String getErrorMessage() {
        HashMap data = connection.getResponseData();
        if (data != null && data.containsKey("error")) {
            // Trimming turns " Too long " into "Too long"; the value must be a String.
            return ((String) data.get("error")).trim();
        }
        return null;
    }

    @Override
    public void attachForegroundListener(ForegroundWindowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(HttpClient httpClient, Request request) {
        if (listener != null) {
            listener.onRequestStarted();
        }
    }

    @Override
    public void onReady(Request request) {
    }

    @Override
    public void onResponse(HttpClient httpClient, Request request) {
        if (listener != null) {
            listener.onProcessing();
        }
        int result = send();
        // Status 18 is dropped silently, as is any result that arrives after the listener was
        // cleared.
        if (listener == null || result == 18) {
            return;
        }
        if (result == 6) {
            listener.onFinish();
        } else {
            listener.onResult(result);
        }
    }

    @Override
    public void onCancel(Request request) {
    }

    @Override
    public void onError(HttpClient httpClient, Request request) {
        if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onSuccess(HttpClient httpClient, Request request) {
        // The connection is released before the screen hears anything; dropping the listener keeps
        // later callbacks away from the screen.
        connection.release();
        if (listener != null) {
            listener.onFinish();
            listener = null;
        }
    }

    @Override
    public void onFailure(HttpClient httpClient, Request request) {
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }
}
