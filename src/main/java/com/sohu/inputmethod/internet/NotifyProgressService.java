/*
 * Started service that turns transfer-progress intents into status-bar notifications for
 * multimedia uploads and downloads. onStartCommand reads an int action extra and the bundle
 * fields, then fills the caller's Notification content view with a percentage, a message and a
 * progress bar. It reposts or cancels that notification through NotificationStatus's tagged
 * helpers. Uploads use id 7 tagged by upload serial number and downloads use id 5 tagged by media
 * URL, so each transfer keeps its own notification. onCreate must run first to obtain the
 * NotificationManager.
 */
package com.sohu.inputmethod.internet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.multimedia.MultiMediaTransferReceiver;

public class NotifyProgressService extends Service {
    private NotificationManager notificationManager;

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so nothing is posted and the default start result is
        // returned.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // A missing action gives -1, which matches no case below, so control goes straight to the
        // default return.
        int action = intent.getIntExtra("action", -1);
        switch (action) {
            case 13: {
                Bundle bundle = intent.getExtras();
                long transferredSize = bundle.getLong("transferredSize");
                long allSize = bundle.getLong("allSize");
                Notification notification = bundle.getParcelable("notification");
                String uploadSerialNo = bundle.getString("upload_serial_no");
                int sogouMediaType = bundle.getInt("sogouMediaType");
                // A notification without a custom content view is neither updated nor posted, and
                // no start toast is shown for it.
                if (null != notification.contentView) {
                    // The percentage is computed in long arithmetic, and a zero total gives 0. For
                    // example, 50 of 200 bytes gives 25. A finished 200 of 200 gives 100, which is
                    // then lowered to 99, so an upload never shows 100%.
                    int percent = (int) ((allSize == 0) ? 0 : (100 * transferredSize / allSize));
                    if (percent == 100) {
                        percent--;
                    }
                    notification.contentView.setProgressBar(R.id.progress, 100, percent, false);
                    notification.contentView.setTextViewText(R.id.message, this.getString(R.string.multimedia_uploading,
                            MultiMediaTransferReceiver.getSingleMediaTypeContent(this, sogouMediaType)));
                    notification.contentView.setTextViewText(R.id.progress_percent, percent + "%");
                    NotificationStatus.notifyNotification(notificationManager, uploadSerialNo, 7,
                            notification);

                    // The first report, with nothing sent yet, also shows the upload-start toast.
                    if (transferredSize == 0) {
                        Toast.makeText(
                                this,
                                this.getString(R.string.multimedia_upload_start, MultiMediaTransferReceiver.getSingleMediaTypeContent(this,
                                        sogouMediaType)), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            // Upload ended: removes the id-7 notification carrying this serial number.
            case 14: {
                Bundle bundle = intent.getExtras();
                String uploadSerialNo = bundle.getString("upload_serial_no");
                NotificationStatus.cancelNotification(notificationManager, uploadSerialNo, 7);
                break;
            }
            // Download start has no break, so after the toast it continues into case 16 and posts
            // the first progress notification.
            case 15: {
                Bundle bundle = intent.getExtras();
                int sogouMediaType = bundle.getInt("sogouMediaType");
                Toast.makeText(
                        this,
                        this.getString(R.string.multimedia_download_start,
                                MultiMediaTransferReceiver.getSingleMediaTypeContent(this, sogouMediaType)), Toast.LENGTH_SHORT).show();
                // 继续执行下载进度的处理
            }
            case 16: {
                Bundle bundle = intent.getExtras();
                long transferredSize = bundle.getLong("transferredSize");
                long allSize = bundle.getLong("allSize");
                Notification notification = bundle.getParcelable("notification");
                String mediaUrl = bundle.getString("media_url");
                int sogouMediaType = bundle.getInt("sogouMediaType");
                // Unlike uploads, the percentage is not capped, so 300 of 300 bytes shows 100%.
                int percent = (int) ((allSize == 0) ? 0 : (transferredSize * 100 / allSize));
                if (null != notification.contentView) {
                    notification.contentView.setProgressBar(R.id.progress, 100, percent, false);
                    notification.contentView.setTextViewText(R.id.message, this.getString(R.string.multimedia_downloading,
                            MultiMediaTransferReceiver.getSingleMediaTypeContent(this, sogouMediaType)));
                    notification.contentView.setTextViewText(R.id.progress_percent, percent + "%");
                    NotificationStatus.notifyNotification(notificationManager, mediaUrl, 5,
                            notification);
                }
                break;
            }
            // Download ended: removes the id-5 notification tagged with this media URL.
            case 17: {
                Bundle bundle = intent.getExtras();
                String mediaUrl = bundle.getString("media_url");
                NotificationStatus.cancelNotification(notificationManager, mediaUrl, 5);
                break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
