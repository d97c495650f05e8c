/*
 * Downloads and stores an application update package as one step of a Request, reporting either to
 * a foreground window listener or, in background, through a single status-bar notification. The
 * Request drives the lifecycle: onStart picks foreground or background from request.isReady(),
 * onReady switches a running foreground job to background, onResponse runs downloadApk and reports
 * its code, and onSuccess closes the connection. downloadApk attaches an ApkDownloadListener,
 * which writes byte counts into the package-private fields and calls back the notification
 * methods. All of those post or cancel under the same id, so each one replaces the previous.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.HttpClients;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.HttpClient;

public class ApkDownloadWorker implements Request.WorkProcessInterface {

    private InternetConnection connection;
    int downloadedBytes;
    int totalBytes;
    Context context;
    /**
     * Set by the listener whenever it posts a notification; onCancel cancels only when this is
     * true.
     */
    boolean notificationShown;

    /**
     * Byte count at the last progress notification; reset to 0 before each download so the 5%
     * throttle in ApkDownloadListener starts from zero.
     */
    int lastReportedBytes;
    boolean inBackground;
    private ForegroundWindowListener windowListener;
    private boolean running;
    private int resultCode;

    /**
     * When non-null, receives every transfer event instead of the notifications; onReady drops it.
     */
    HttpClients.Interfaces.TransferListener transferListener;
    private Request request;

    public ApkDownloadWorker(Context context) {
        inBackground = false;
        running = false;
        notificationShown = false;
        this.context = context;
        connection = new InternetConnection(this.context, Environment.messageTmpXmlPath);
    }

    /**
     * Multiplies before dividing in long arithmetic, so total 200 and current 50 give 5000/200 =
     * 25 and the text 25%. A total of 0 or below yields an empty string.
     */
    private String formatPercent(long total, long current) {
        if (total <= 0L) {
            return "";
        } else {
            return 100L * current/total + "%";
        }
    }

    /**
     * Builds an ongoing progress notification from a custom layout. A total of -1 makes the bar
     * indeterminate, and a tap sends a broadcast to AutoUpgradeReceiver.
     */
    void showProgressNotification(int total, int current) {
        Notification notification = new Notification();
        notification.icon = R.drawable.download;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        RemoteViews remoteViews = new RemoteViews("com.evrovan.inputmethod.mi", R.layout.status_bar_ongoing_event_progress_bar);
        remoteViews.setTextViewText(R.id.title, new StringBuilder(context.getString(R.string.title_downloading_software)));
        remoteViews.setProgressBar(R.id.progress_bar, total, current, total == -1);
        remoteViews.setTextViewText(R.id.progress_text, formatPercent(total, current));
        remoteViews.setImageViewResource(R.id.appIcon, R.drawable.download);
        Intent intent = new Intent(context, AutoUpgradeReceiver.class);
        intent.setAction("sogou.action.nothing");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        notification.contentIntent = pendingIntent;
        notification.contentView = remoteViews;
        ((NotificationManager)context.getSystemService("notification")).notify(110, notification);
    }

    void logMessage(String s) {

    }

    /**
     * Returns 1 when the package was downloaded, 18 or 19 for the two early failures below, and 0
     * for every other outcome. That includes a non-200 status other than 18 and a download that
     * does not return 24.
     */
    private int downloadApk() {
        boolean downloadSuccess;
        int status;
        logMessage("[[downloadAPK]]");
        downloadSuccess = false;
        // Clears any earlier notification under the shared id before starting.
        dismissNotification();
        status = connection.requestUpgradeInfo();
        if (status != 200) {
            if (status == 18) {
                return 18;
            }
        }
        else {
            HashMap map = connection.getResponseData();
            // Without an updateurl entry there is nothing to fetch, so 19 is returned.
            if (map != null && map.containsKey("updateurl")) {
                lastReportedBytes = 0;
                connection.setTransferListener(new ApkDownloadListener(this));
                File tmpFile = new File(Environment.sogouImeApkPath);
                // Deletes any earlier package at the target path so the download writes a fresh
                // file.
                if (tmpFile.exists() && tmpFile.isFile()) {
                    tmpFile.delete();
                }
                logMessage("[[downloadAPK]] download from url = " + (String)map.get("updateurl"));
                int ret = connection.downloadFile((String)map.get("updateurl"), Environment.sogouImeApkPath);
                if (ret == 24) {
                    try {
                        // Mode 644 makes the saved package readable by other users. If the command
                        // fails, the trace is printed and the download still counts as successful.
                        Runtime.getRuntime().exec("chmod 644 " + Environment.sogouImeApkPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    downloadSuccess = true;
                }
            }
            else {
                logMessage("[[downloadAPK]] apk file not found");
                return 19;
            }
        }
        status = 0;
        if (downloadSuccess) {
            status = 1;
        }
        return status;
    }

    final void showStartNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        Notification notification = new Notification(R.drawable.download,
                context.getString(R.string.msg_custom_download_started_title), System.currentTimeMillis());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
        notification.setLatestEventInfo(context,
                context.getString(R.string.msg_custom_download_started_title),
                context.getString(R.string.msg_custom_download_started_content),
                pendingIntent);
        notificationManager.notify(110, notification);
    }

    /**
     * Auto-cancels on tap and broadcasts the install action to AutoUpgradeReceiver.
     */
    final void showCompletedNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        Intent intent = new Intent(context, AutoUpgradeReceiver.class);
        intent.setAction("sogou.action.installsoftware.custom");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        Notification notification = new Notification(R.drawable.logo_ok,
                context.getString(R.string.msg_custom_download_completed_title), System.currentTimeMillis());
        notification.setLatestEventInfo(context,
                context.getString(R.string.msg_custom_download_completed_title),
                context.getString(R.string.msg_custom_download_completed_content),
                pendingIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(110, notification);
    }

    /**
     * The tap broadcast carries the shared notification id as an extra alongside the close action.
     */
    private void showFailNotification() {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
        Intent intent = new Intent(context, AutoUpgradeReceiver.class);
        intent.setAction("sogou.action.closenotify");
        intent.putExtra("sogou.notify.id", 110);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        Notification notification = new Notification(R.drawable.logo_error,
                context.getString(R.string.msg_custom_download_fail_title), System.currentTimeMillis());
        notification.setLatestEventInfo(context, null, context.getString(R.string.msg_internet_fail), pendingIntent);
        notificationManager.notify(110, notification);
    }

    private void cancelProgressNotification() {
        ((NotificationManager) context.getSystemService("notification")).cancel(110);
    }

    public void dismissNotification() {
        ((NotificationManager) context.getSystemService("notification")).cancel(110);
    }

    @Override
    public void attachForegroundListener(ForegroundWindowListener listener) {
        windowListener = listener;
    }

    @Override
    public void onStart(HttpClient httpClient, Request request) {
        this.request = request;
        // A request that is already ready at start is treated as a background job for the whole
        // run.
        inBackground = request.isReady();
        if (windowListener != null && !inBackground) {
            windowListener.onRequestStarted();
        }
        else if (inBackground && windowListener == null) {
            // In background with no window, a 0% bar appears at once, before any bytes arrive.
            showProgressNotification(1, 0);
        }
    }

    @Override
    public void onReady(Request request) {
        // Moving to background ends the foreground session: the window is told it finished and
        // both listeners are dropped, so later progress goes to notifications.
        if (windowListener != null) {
            windowListener.onFinish();
            windowListener = null;
            transferListener = null;
        }
        inBackground = true;
    }

    @Override
    public void onResponse(HttpClient httpClient, Request request) {
        if (windowListener != null && !inBackground) {
            windowListener.onProcessing();
        }
        resultCode = downloadApk();
        if (windowListener != null && !inBackground) {
            windowListener.onResult(resultCode);
        }
        // Only result 0 raises the fail notification in background; codes 18 and 19 post nothing
        // here.
        if (windowListener == null && inBackground && resultCode == 0) {
            showFailNotification();
        }
    }

    @Override
    public void onCancel(Request request) {
        if (windowListener != null) {
            windowListener.onCancel();
        }
        inBackground = false;
        // Cancels only if the listener posted something, and resets the flag so a second cancel
        // does nothing.
        if (notificationShown) {
            notificationShown = false;
            cancelProgressNotification();
        }
    }

    @Override
    public void onError(HttpClient httpClient, Request request) {
        if (windowListener != null && !inBackground) {
            windowListener.onError();
        }
    }

    @Override
    public void onSuccess(HttpClient httpClient, Request request) {
        // Closes and releases the connection once the request finishes; the window listener is
        // dropped only for foreground runs.
        connection.disconnect();
        connection.release();
        running = false;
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
        return running;
    }
}
