/*
 * Background thread that decides how an incoming multimedia message is handled. run prepares a
 * looper, builds a bit mask of non-text media types, collects their URLs and queues an
 * MmsPartSizeTask request on BackgroundService together with a message from its own handler.
 * Messages to that handler reach dispatchTransfer, which for what 1 reads the total size and
 * either starts TransferService right away or broadcasts a new-media notice to
 * MultiMediaTransferReceiver. Each path ends by quitting the looper, which lets run return and the
 * thread finish.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.multimedia.MultiMediaTransferReceiver;
import com.sohu.inputmethod.multimedia.SogouMedia;
import com.sohu.inputmethod.multimedia.TransferService;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.sms.SogouMessageItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaTransferThread extends Thread implements Request.NotifyListener{
	private Context context;
    private String serialNo;
    private SogouMessageItem messageItem;
    private List mediaList;
    private Handler handler;
    private NotificationManager notificationManager;
    /**
     * Bit mask of media kinds: type 1 sets 1, type 2 sets 2, type 3 sets 4; e.g. items of types 1
     * and 3 give 5.
     */
    private int mediaType = 0;
    /**
     * Set from MMS_PART_SIZE in dispatchTransfer (0 when absent), compared against the mobile
     * download limit and sent in both intents.
     */
    private long mediaListSize = 0;
    private String senderName = "";
    
    public MediaTransferThread(Context context, String serialNo, SogouMessageItem message, List list) {
        this.context = context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.serialNo = serialNo;
        messageItem = message;
        mediaList = list;
    }

    private void startTransferService() {
        // Removes the notification posted under this serial number with id 4 before handing the
        // transfer to the service.
        notificationManager.cancel(serialNo, 4);
        Intent addIntent = new Intent(context, TransferService.class);
        addIntent.putExtra("action", "com.sohu.inputmethod.multimedia.transferservice.add");
        addIntent.putExtra("multimedia_serial_no", serialNo);
        addIntent.putExtra("sogoumessage_item", messageItem);
        // The cast needs mediaList to be an ArrayList; any other List type throws
        // ClassCastException here.
        addIntent.putParcelableArrayListExtra("sogoumedia_list", (ArrayList<? extends Parcelable>) mediaList);
        addIntent.putExtra("media_list_size", mediaListSize);
        context.startService(addIntent);
    }

    private void dispatchTransfer(Message message) {
    	switch (message.what) {
    	case 1:
    		// Every later decision uses this size, so it is read before the settings and network
    		// checks.
    		mediaListSize = message.getData().getLong("MMS_PART_SIZE", 0);
            
    		boolean WifiAutoDownload = SettingManager.getInstance(context).isWifiAutoDownload();
            boolean GPRSAutoDownload = SettingManager.getInstance(context).isGprsAutoDownload();
            long GPRSLimit = SettingManager.getInstance(context).getGprsDownloadLimit();
            NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Auto-download is considered only with a connected active network and when settings
            // do not block it; otherwise control falls through to the broadcast path.
            if (ni != null && ni.getState() != null && ni.getState().equals(NetworkInfo.State.CONNECTED)) {
                if (!SettingManager.getInstance(context).isAutoDownloadBlocked()) {
                    if (WifiAutoDownload && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    	startTransferService();
                    	// Quitting makes Looper.loop in run return, so the thread ends after this
                    	// single decision.
                    	Looper.myLooper().quit();
                    	return;
                    }
                    // Mobile download also needs the size under the limit, a negative limit
                    // meaning no limit; e.g. with limit 300000, size 250000 downloads but size
                    // 300000 does not.
                    if (GPRSAutoDownload && ni.getType() == ConnectivityManager.TYPE_MOBILE && (GPRSLimit < 0 || mediaListSize < GPRSLimit)) {
                    	startTransferService();
                    	Looper.myLooper().quit();
                    	return;
                    }
                }
            }
            
    		// Reached when no auto-download rule applies; the receiver gets the serial number,
    		// size, type mask, sender name, message item and media list.
    		senderName = TransferService.getContactsNameByNumber(context, messageItem.getAddress());
			Intent intent = new Intent(context, MultiMediaTransferReceiver.class);
			intent.setAction("com.sohu.inputmethod.sms.new");
			intent.putExtra("multimedia_serial_no", serialNo);			
			intent.putExtra("media_list_size", mediaListSize);
			intent.putExtra("multimedia_type", mediaType);
			intent.putExtra("multimedia_sender", TransferService.getContactsNameByNumber(context, messageItem.getAddress()));
			intent.putExtra("sogoumessage_item", messageItem);
			intent.putParcelableArrayListExtra("sogoumedia_list", (ArrayList<? extends Parcelable>) mediaList);
			context.sendBroadcast(intent);
			Intent intentSound = new Intent(context, MultiMediaTransferReceiver.class);
			intentSound.setAction("com.sohu.inputmethod.sms.soundvibrate");
			// A second broadcast with the soundvibrate action follows the new-media one.
			context.sendBroadcast(intentSound);
			Looper.myLooper().quit();
    		break;
        // Any other what value is ignored and leaves the looper running.
        default:
            break;
    	}
    }

    // entry point for the looper's handler
    static void deliverMessage(MediaTransferThread thread, Message message) {
        thread.dispatchTransfer(message);
    }

    @Override
    public void notifyRequestFinish(Request request) {
    }
    
    private void submitRequest(String serialNo, List mmsUrlList, Message msg) {
        // Request type 176 carries an MmsPartSizeTask built from the URL list, serial number and
        // handler message; this object is the finish listener, whose callback does nothing.
        Request mmsRequest = Request.Builder.build(176, null, null, null, new MmsPartSizeTask(context, mmsUrlList, serialNo, msg), null, this, false);
        // While the background service reports running request type 5, the request is neither
        // marked ready nor queued, and the looper quits so that run returns.
        if (BackgroundService.getInstance(context).getBackgroundRunningRequestType() != 5) {
            mmsRequest.setReady(true);
            BackgroundService.getInstance(context).addRequest(mmsRequest);
        } else {
            Looper.myLooper().quit();
        }
    }

    @Override
    public void run() {
        super.run();
        Looper.prepare();
        // The handler is created before the input checks so it is bound to this thread's looper
        // before submitRequest needs a message from it.
        handler = new TransferMessageHandler(this);
        // With any input missing the looper is quit before it starts, so run returns without
        // sending a request.
        if (messageItem == null || mediaList == null || serialNo == null || context == null) {
            Looper.myLooper().quit();
        }
        else {
            List urlList = new ArrayList();
            Iterator it = mediaList.iterator();
            for (;it.hasNext();) {
                SogouMedia media = (SogouMedia) it.next();
                switch (media.type) {
                // Type 0 items are skipped and add no URL; types outside 0 to 3 add a URL without
                // setting a mask bit.
                case 0:
                	continue;
                case 1:
                	mediaType = mediaType | 1;
                	break;
                case 2:                	
                	mediaType = mediaType | 2;
                	break;
                case 3:
                	mediaType = mediaType | 4;
                	break;
                default:
                	break;
                }
                urlList.add(media.url);
            }
            // A list holding only type 0 items leaves nothing to fetch, so the thread ends.
            if (urlList.size() == 0) {
                Looper.myLooper().quit();
            }
            else {
            	submitRequest(serialNo, urlList, handler.obtainMessage());
            }
        }
        // Blocks until a quit call; a quit made earlier in run makes it return at once.
        Looper.loop();
    }
}
