/*
 * Works out the total byte size of a list of media links before they are downloaded, as the work
 * process of a background Request. When the queue runs it, onResponse sends one HEAD request per
 * link in turn, adds up the reported lengths and returns the sum with the serial number on the
 * caller's Message. The remaining callbacks do nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Message;

import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.HttpClient;

/**
 * Asks the media server the size of the parts of a received multimedia message before it is
 * downloaded (request type 176, multimedia_download): the lengths the server gives for the links
 * (HEAD), added up. The message given (MediaTransferThread's) goes back as message 1 with the sum
 * under MMS_PART_SIZE; a link whose size is not known adds nothing.
 */
public class MmsPartSizeTask implements Request.WorkProcessInterface {
    private final Context context;
    private final List urls;
    private final String serialNo;
    private final Message message;

    public MmsPartSizeTask(Context context, List urls, String serialNo, Message message) {
        this.context = context;
        this.urls = urls;
        this.serialNo = serialNo;
        this.message = message;
    }

    /**
     * Returns 0 rather than failing for any link it cannot size, so one bad link never stops the
     * total; the address is first resolved through MediaDownloadTask.addressOf.
     */
    private long sizeOf(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(MediaDownloadTask.addressOf(context, url)).openConnection();
            // Each link may wait up to 20000 ms to connect and 20000 ms to read, and links are
            // asked one after another.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("HEAD");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 0;
            }
            // getContentLength gives -1 when the length is unknown or too large for an int; max
            // turns that into 0.
            return Math.max(0, connection.getContentLength());
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            // The finally block disconnects on every path, including the early non-OK return and
            // an IOException.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void onStart(HttpClient dataClient, Request request) {
    }

    @Override
    public void onResponse(HttpClient dataClient, Request request) {
        // The sum is a long. For example, links reporting 1000, unknown (-1) and 2500 bytes give
        // 1000 + 0 + 2500 = 3500.
        long size = 0;
        for (Iterator it = urls.iterator(); it.hasNext();) {
            size += sizeOf((String) it.next());
        }
        message.what = 1;
        // getData creates an empty Bundle when the message has none; the message's target must be
        // set, because sendToTarget delivers it there.
        message.getData().putLong("MMS_PART_SIZE", size);
        message.getData().putString("multimedia_serial_no", serialNo);
        message.sendToTarget();
    }

    @Override
    public void onReady(Request request) {
    }

    @Override
    public void onCancel(Request request) {
    }

    @Override
    public void onError(HttpClient dataClient, Request request) {
    }

    @Override
    public void onSuccess(HttpClient dataClient, Request request) {
    }

    @Override
    public void onFailure(HttpClient dataClient, Request request) {
    }

    @Override
    public boolean shouldRetry() {
        // false, so QueueWorker does not run the work a second time after an exception.
        return false;
    }

    @Override
    public void attachForegroundListener(ForegroundWindowListener listener) {
    }
}
