package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.HttpClients.Interfaces;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.internet.Request.WorkProcessInterface;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.HttpClient;

/**
 * 该controller 负责处理软件自动升级时候的网络通信。
 *
 */
public class SoftwareUpgradeController implements WorkProcessInterface {
    private InternetConnection connection;
    
    /// foreground controller.
    private ForegroundWindowListener listener;
    private Request request;
    /// the callback to other outside object.
    Interfaces.TransferListener transferListener;
    private int resultCode;
    /// start or complete.
    boolean foreground = false;
    int totalBytes;
    int downloadedBytes;
    private boolean downloading = false;
    boolean notifyShown = false;
    int lastNotifiedBytes;
    Context context;

    public SoftwareUpgradeController(Context context) {
    	this.context = context;
        connection = new InternetConnection(this.context, Environment.messageTmpXmlPath);
    }
    
    private String formatPercent(long max, long progress) {
    	if (max <= 0) {
    		return "";
    	} else {
    		return String.valueOf((progress * 100) / max) + "%";
    	}
    }
    
    void showProgress(int total, int available) {
    	int id = 100;
    	Notification notification = new Notification();
	    notification.icon = R.drawable.download;
	    notification.flags |= Notification.FLAG_ONGOING_EVENT;
        /*屏幕上显示进度条*/
        RemoteViews contentView = new RemoteViews("com.evrovan.inputmethod.mi", R.layout.status_bar_ongoing_event_progress_bar);

         contentView.setTextViewText(R.id.title,
            new StringBuilder(context.getString(R.string.title_downloading_software)));
        contentView.setProgressBar(R.id.progress_bar, total, available, total == -1);
        contentView.setTextViewText(R.id.progress_text, formatPercent(total, available));
        
        contentView.setImageViewResource(R.id.appIcon, R.drawable.download);
        Intent intent = new Intent(context, AutoUpgradeReceiver.class);

        intent.setAction("sogou.action.cancel.downloading.dialog");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        notification.contentIntent = pendingIntent;
        notification.contentView = contentView;
        /*获取通知栏，并设置主要参数后，显示*/
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);    	
    }
    
    void showInstallNotice(final String info) {
    	NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	int id = 100;
    	Intent intent = new Intent(context, AutoUpgradeReceiver.class);
        intent.setAction("sogou.action.installsoftware");

        intent.putExtra("sogou.extra.version.intro", info);
        final PendingIntent statusPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        Notification notify = new Notification(R.drawable.logo_ok, info, System.currentTimeMillis());
        notify.setLatestEventInfo(context, context.getString(R.string.title_software_download), 
                info, statusPendingIntent);
        nManager.notify(id, notify);
    	
    }
    
    /* Debug log hook; does nothing. */
    void logMessage(String msg) {
    }

    private int runUpdate() {
        int resultCode = 0;
        int V;
        logMessage( "[[updateSoftware]]");

        /*先清之前可能有的通知*/
        dismissNotification();
        V = connection.requestSoftwareUpdate();
        if (V == 200) {
            HashMap data = connection.getResponseData();
            if (data != null && data.containsKey("updateurl")) {
                this.lastNotifiedBytes = 0;
                connection.setTransferListener(new UpgradeTransferListener(this, data));
                
                File apk = new File(Environment.sogouImeApkPath);
                if (apk.exists() && apk.isFile()) {
                    apk.delete();
                }
                logMessage( "[[updateSoftware]] download from url = " + ((String)data.get("updateurl")));
                int response = connection.downloadFile((String)data.get("updateurl"), Environment.sogouImeApkPath);
                if (response == 24) {
                    // make the downloaded apk world-readable
                    try {
                        Runtime.getRuntime().exec("chmod " + 644 + " " + Environment.sogouImeApkPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    resultCode = 1;
                }
            } else {
                logMessage("[[updateSoftware]] no need to upgrade software");
                resultCode = 19;
            }
        } else if (V != 18) {
            resultCode = 0;
        } else {
            resultCode = 18;
        }
        return resultCode;
    }
    
    /*显示更新失败之后的通知*/
    private void showFailNotice(){
    	NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	int id = 100;
    	Notification notify;
    	Intent intent = new Intent(context, AutoUpgradeReceiver.class);
    	intent.setAction("sogou.action.closenotify");
    	intent.putExtra("sogou.notify.id", id);
        final PendingIntent statusPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
    	notify = new Notification(R.drawable.logo_error, context.getString(R.string.msg_upgrade_fail), System.currentTimeMillis());
    	notify.setLatestEventInfo(context, context.getString(R.string.title_update_software), 
    			context.getString(R.string.msg_internet_fail), statusPendingIntent);
    	nManager.notify(id, notify);
    }
    
    private void cancelNotify() {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(100);
    }
    
    public int getTotalBytes() {
    	return totalBytes;
    }
    
    /**
     * To attach a transfer listener for the upgrade event, note the listener
     * will be cleared in following cases:
     *<ul>
     *  <li> called {@link #onReady(Request)}. <li>
     *</ul>
     */
    public void setTransferListener(Interfaces.TransferListener listener) {
    	this.transferListener = listener;
    }

    @Override
    public void attachForegroundListener(ForegroundWindowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(HttpClient httpClient, Request register) {
        this.request = register;
        this.foreground = request.isReady();
        if (listener != null && !foreground) {
            listener.onRequestStarted();
        } else if(foreground && listener == null) {
        	showProgress(1, 0);
        }
    }

    public int getDownloadedBytes() {
    	return downloadedBytes;
    }
    

    /**
     * Notify to the controller, current process turned to background.
     * So the controller may collapse all message to a notification icon
     * in status bar.
     */
    @Override
    public void onReady(Request r) {
        if (listener != null) {
            listener.onFinish();
            this.listener = null;
            this.transferListener = null;
        }
        this.foreground = true;
    }

    /**
     * @param listener
     */
    public void setListener(ForegroundWindowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(HttpClient httpClient, Request request) {
        if (listener != null && !foreground) {
            listener.onProcessing();
        }
        resultCode = runUpdate();
        if (listener != null && !foreground) {
            listener.onResult(resultCode);
        }
        if(listener == null && foreground) {
        	if(resultCode == 0 && (request.getStatus() & 1) == 0) {
            	showFailNotice();
            } else if(resultCode == 19){
            	showFailNotice();
            }
        }
    }

    public void cancel() {
    	this.listener = null;
    	if (request != null) {
        	request.addStatus(1);
        }
        if (listener != null && !foreground) {
            listener.onFinish();
            listener = null;
        }
        connection.abort();
    }
    
    @Override
    public void onCancel(Request request) {
        if (listener != null) {
            listener.onCancel();
        }
        foreground = false;
        if(notifyShown) {
        	notifyShown = false;
        	cancelNotify();
        }
    }

    @Override
    public void onError(HttpClient httpClient, Request request) {
        if (listener != null && !foreground) {
            listener.onError();
        }
    }

    /**
     * get the content message from the {@link #connection}.
     * @return the content contained by connection, {@code null} for no
     * content.
     */
    public String getContent() {
        HashMap data = connection.getResponseData();
        if (data != null && data.containsKey("content")) {
            return ((String) data.get("content")).trim();
        } else {
            return null;
        }
    }

    @Override
    public void onSuccess(HttpClient httpClient, Request request) {
    	/*将网络通信连接停止,和socket等资源释放*/
        connection.abort(); // release connection resources. 
        connection.release();
        downloading = false;
        if (listener != null && !foreground) {
            listener.onFinish();
            listener = null;
        }
    }
    
    /**
     * 将升级时候用于下载时候通知栏显示给清除了。
     */
    public void dismissNotification() {
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = 100;
        nManager.cancel(id);
    	
    }

    @Override
    public void onFailure(HttpClient httpClient, Request request) {
        // NO-OP
    }

    @Override
    public boolean shouldRetry() {
        return downloading;
    }


}
