package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.RemoteViews;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.NotifyProgressService;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.multimedia.MultiMediaTransferReceiver;
import com.sohu.inputmethod.multimedia.SogouMedia;
import com.sohu.inputmethod.multimedia.SogouMediaUtilty;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;

/**
 * Downloads one part of a received multimedia message (request type 176, multimedia_download) to
 * the media's file path, with a progress notification. When it is there, the message given (one of
 * MmsComposer's, its bundle naming the transfer) goes back as message 3 carrying the downloaded
 * media under sogouMedia; when it is not, MultiMediaTransferReceiver gets
 * com.sohu.inputmethod.sms.DOWNLOADFAIL with the same bundle, to offer the download again.
 */
public class MediaDownloadTask implements Request.WorkProcessInterface {
    private final Context context;
    private final SogouMedia media;
    private final Message message;
    private volatile HttpURLConnection connection;
    private volatile boolean cancelled = false;

    public MediaDownloadTask(Context context, SogouMedia media, Message message) {
        this.context = context;
        this.media = media;
        this.message = message;
    }

    /**
     * The address a media link is fetched from. A short link (pinyin.cn/..., with or without
     * http://) is answered by the media server the app talks to, under its base address: the
     * link's path there gives the media. Other addresses are used as they are.
     */
    static String addressOf(Context context, String url) {
        String link = url.trim();
        if (link.matches(SogouMediaUtilty.mediaTagPattern)) {
            String mob = context.getString(R.string.sogou_multimedia_mob);
            return InternetConnection.getBaseUrl(context) + link.substring(link.indexOf(mob) + mob.length());
        }
        return link.startsWith("http://") || link.startsWith("https://") ? link : "http://" + link;
    }

    /**
     * NotifyProgressService's download steps: 15 start, 16 progress, 17 done.
     */
    private void notifyProgress(int action, long done, long total) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putString("media_url", media.url);
        bundle.putInt("sogouMediaType", media.type);
        bundle.putLong("transferredSize", done);
        bundle.putLong("allSize", total);
        if (action != 17) {
            Notification notification = new Notification(R.drawable.logo_s, context.getString(R.string.multimedia_downloading,
                    MultiMediaTransferReceiver.getSingleMediaTypeContent(context, media.type)), System.currentTimeMillis());
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentView = new RemoteViews(context.getPackageName(), R.layout.multimedia_progress_notification);
            bundle.putParcelable("notification", notification);
        }
        context.startService(new Intent(context, NotifyProgressService.class).putExtras(bundle));
    }

    /**
     * @return whether the whole part is in media.filePath
     */
    private boolean download() throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(addressOf(context, media.url)).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long total = connection.getContentLength();
            File file = new File(media.filePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            notifyProgress(15, 0, total);
            byte[] buffer = new byte[8192];
            long done = 0;
            int percent = 0;
            int n;
            while ((n = in.read(buffer)) != -1 && !cancelled) {
                out.write(buffer, 0, n);
                done += n;
                // one report per percent
                if (total > 0 && done * 100 / total != percent) {
                    percent = (int) (done * 100 / total);
                    notifyProgress(16, done, total);
                }
            }
            notifyProgress(17, done, total);
            media.sizeInBytes = done;
            return !cancelled && (total < 0 || done == total);
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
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
        boolean done = false;
        try {
            done = download();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (cancelled) {
            return;
        }
        if (done) {
            message.what = 3;
            message.getData().putParcelable("sogouMedia", media);
            message.sendToTarget();
        } else {
            Bundle bundle = new Bundle(message.getData());
            bundle.putParcelable("sogouMedia", media);
            context.sendBroadcast(new Intent(context, MultiMediaTransferReceiver.class)
                    .setAction("com.sohu.inputmethod.sms.DOWNLOADFAIL").putExtras(bundle));
        }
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
        connection = null;
    }

    /**
     * The download is cancelled: it stops and nothing is told.
     */
    @Override
    public void onFailure(HttpClient dataClient, Request request) {
        cancelled = true;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public void attachForegroundListener(ForegroundWindowListener listener) {
    }
}
