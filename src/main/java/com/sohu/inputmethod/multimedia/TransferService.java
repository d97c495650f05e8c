/*
 * Runs queued MmsComposer tasks one at a time, driven by intents whose "action" extra asks to add
 * a task, forward a message to the running task, or cancel it. pendingTasks keeps tasks in arrival
 * order with the running one at the head, and currentTask points to it; both change under the
 * pendingTasks lock. Tasks flagged cancelled are skipped when the queue advances. When nothing is
 * left, the progress notification service and this service stop.
 */
package com.sohu.inputmethod.multimedia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.NotifyProgressService;
import com.sohu.inputmethod.sms.SogouMessageItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.MmsComposer;

public class TransferService extends Service {

	private List pendingTasks;
	public MmsComposer currentTask;
	
	private TelephonyManager telephonyManager;
	
	/**
	 * Each set bit adds a label in order (1 image, 2 audio, 4 video), and each label is preceded
	 * by a comma. For type 5 that gives a comma, the image label, a comma and the video label, and
	 * the first comma is then cut. With no known bit set, the generic label is returned.
	 */
	public static String getMediaTypeStringContent(Context context, int type) {
		StringBuilder str = new StringBuilder();
		if ((type & 1) == 1) {
			str.append(",").append(context.getString(R.string.mutlimedia_image_cn));
		}
		if ((type & 2) 
		== 2) {
			str.append(",").append(context.getString(R.string.mutlimedia_audio_cn));
		}
		if ((type & 4) 
		== 4) {
			str.append(",").append(context.getString(R.string.mutlimedia_video_cn));
		}
		if (!TextUtils.isEmpty(str)) {
			str.replace(0, 1, "");
		} else {
			str.append(context.getString(R.string.multimedia_cn));
		}
		return str.toString();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		
		telephonyManager = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		pendingTasks = new ArrayList();
		currentTask = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String string = intent.getStringExtra("action");
		if (string != null && string.equals("com.sohu.inputmethod.multimedia.transferservice.add")) {
			String serialNo = intent.getStringExtra("multimedia_serial_no");
			SogouMessageItem message = (SogouMessageItem) intent.getParcelableExtra("sogoumessage_item");
			ArrayList mediaList = intent.getParcelableArrayListExtra("sogoumedia_list");
			long mediaListSize = intent.getLongExtra("media_list_size", 0);
			// A task is built only when the serial number, message item and media list are all
			// present; the size defaults to 0.
			if (serialNo != null && message != null && mediaList != null) {
				MmsComposer mmsComposer = new MmsComposer(this, telephonyManager, serialNo, message, mediaList, mediaListSize);
				addTask(serialNo, mmsComposer);
			}
		} else if (string != null && string.equals("com.sohu.inputmethod.multimedia.transferservice.sendmsg")) {
			String serialNo = intent.getStringExtra("multimedia_serial_no");
			int id = intent.getIntExtra("msg_id", -1);
			if (serialNo != null) {
				sendMessage(id, intent.getExtras(), serialNo);
			}
		} else if (string != null && string.equals("com.sohu.inputmethod.multimedia.transferservice.cancel")){
			String serialNo = intent.getStringExtra("multimedia_serial_no");
			boolean shouldForget = intent.getBooleanExtra("transfer_res", false);
			if (serialNo != null) {
				cancelTask(serialNo, shouldForget);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
    /**
     * Returns -1 for an empty serial number or null composer, else 0. The new task joins the end
     * of the queue. It starts at once only if nothing is running or the running task is flagged
     * cancelled: that task is dropped, cancelled tasks at the head are skipped, and the first
     * remaining one starts.
     */
    public int addTask(String serialNo, MmsComposer mmsComposer) {
        if (TextUtils.isEmpty(serialNo) 
        || mmsComposer == null) {
        	return -1;
        }
        
        int ret = 0;
        synchronized(pendingTasks) {
	        pendingTasks.add(mmsComposer);
	        if (currentTask == null
	        || currentTask.cancelled) {
	        	pendingTasks.remove(currentTask);
	        	while(pendingTasks.size() > 0) {
	        		if (((MmsComposer)pendingTasks.get(0)).cancelled) {
	        			pendingTasks.remove(0);
	        		} else {
	        			break;
	        		}
	        	}
	        	if (pendingTasks.size() > 0) {
		        	currentTask = (MmsComposer) pendingTasks.get(0);
		        	currentTask.start();
	        	}
	        }
        }
    	return ret;        	
    }
	
	/**
	 * Locks the service, not pendingTasks. Forwards only to a running, uncancelled task with a
	 * matching serial number. A message whose id is already queued is dropped, so repeated
	 * requests collapse into one.
	 */
	public synchronized void sendMessage(int id, Bundle bundle, String serialNo) {
		if (currentTask != null
		&& currentTask.serialNo.equals(serialNo)
		&& !currentTask.cancelled
		&& !currentTask.handler.hasMessages(id)) {
			Message m = currentTask.handler.obtainMessage(id);
			m.setData(bundle);
			m.sendToTarget();
		}
	}
	
	/**
	 * Acts only when serialNo names the running task; a queued task with that number stays. An
	 * uncancelled task first gets message 5 carrying the transfer_res flag.
	 */
	public void cancelTask(String serialNo, boolean shouldForget) {
		synchronized (pendingTasks) {
			if (currentTask != null 
			&& currentTask.serialNo.equals(serialNo)) {	
				if (!currentTask.cancelled) {
			        Message m = currentTask.handler.obtainMessage(5);
			        Bundle bundle = new Bundle();
			        bundle.putBoolean("transfer_res", shouldForget);
			        m.setData(bundle);
			        m.sendToTarget();
				}
				
        		pendingTasks.remove(currentTask);
	        	currentTask = null;
	        	while(pendingTasks.size() > 0) {
	        		if (((MmsComposer)pendingTasks.get(0)).cancelled) {
	        			pendingTasks.remove(0);
	        		} else {
	        			break;
	        		}
	        	}
	        	if (pendingTasks.size() > 0) {
		        	currentTask = (MmsComposer) pendingTasks.get(0);
		        	currentTask.start();
	        	} else {
	        		stopService(new Intent(this, NotifyProgressService.class));
	        		stopSelf();
	        	}
			}
		}
	}
	
    /**
     * Retries with the +86 prefix toggled, so "+86123" is retried as "123" and "123" as "+86123",
     * and falls back to the number itself.
     */
    public static String getContactsNameByNumber(Context context, String number) {
    	String contactName = queryNameByNumber(context, number);
    	if (contactName == null) {
    		if (number.startsWith("+86")) {
	        	contactName = queryNameByNumber(context, number.substring(number.indexOf("+86") + 3));
    		} else {
	        	contactName = queryNameByNumber(context, "+86" + number);    			
    		}
    	}
    	if (contactName != null) {
    		return contactName;
    	} else {
    		return number;
    	}
    }
    
    /**
     * Returns the display name of the first PhoneLookup row, or null when none matches or the
     * query throws.
     */
    public static String queryNameByNumber(Context context, String number) {
    	String name = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            } else {
                name = null;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return name;
    }
	
}
