/*
 * Handles the multimedia-messaging broadcasts: prompts for new incoming media, plays the
 * notification sound with a short vibration, forwards upload requests, reports upload outcomes,
 * and offers retry dialogs after failed transfers. onReceive stores the current Context,
 * NotificationManager and PackageManager in fields and then dispatches on the action, so every
 * other method depends on a broadcast having arrived first. Dialogs are shown from the receiver's
 * context with a special window type, and their buttons get listener objects built from this
 * receiver and the intent's Bundle. Accepted transfers go to TransferService as an "add" intent.
 * Upload results update statistics, post a notification or message an open send view, and on
 * success add the media to the shared candidate list.
 */
package com.sohu.inputmethod.multimedia;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.WindowManager;

import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.internet.NotificationStatus;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

import unnamed.OpenSettingsListener;
import unnamed.ConfirmTransferListener;
import unnamed.CancelTransferListener;
import unnamed.OpenItemListener;
import unnamed.CancelSkipListener;
import unnamed.DeleteItemListener;
import unnamed.RedownloadListener;
import unnamed.CancelAcceptListener;

public class MultiMediaTransferReceiver extends BroadcastReceiver {

	/**
	 * Vibration pattern of off and on durations in milliseconds: wait 1 ms, then vibrate for 20
	 * ms.
	 */
	private static final long[] vibratePattern = new long[] { 1, 20 };
	
	private Vibrator vibrator;
	private NotificationManager notificationManager;
	private PackageManager packageManager;
	/**
	 * Reassigned on every onReceive; null until the first broadcast arrives.
	 */
	private Context context;
	
	/**
	 * Static accessor for code holding a receiver instance, such as the listeners constructed with
	 * it, to reach the private context.
	 */
	public static Context getContext(MultiMediaTransferReceiver receiver) {
		return receiver.context;
	}
	
	private void handleAction(Intent intent) {
		String action = intent.getAction();
		// Actions that match none of these branches are ignored. When auto-download is blocked,
		// the flag is cleared before the settings dialog appears, so only the first new item is
		// routed to settings and later ones go straight to the new-media dialog.
		if (action.equals("com.sohu.inputmethod.sms.new")) {
			if (SettingManager.getInstance(this.context).isAutoDownloadBlocked()) {
				SettingManager.getInstance(this.context).setAutoDownloadBlocked(false);
				showSettingDialog(intent.getExtras());
			} else {
				showNewMediaDialog(intent.getExtras());
			}
		} else if (action.equals("com.sohu.inputmethod.sms.soundvibrate")) {
			playDefaultRingtone();
			vibrate();
		} else if (action.equals("com.sohu.inputmethod.sms.TOUPLOAD")) {
			forwardUploadRequest(intent.getExtras());
		} else if (action.equals("com.sohu.inputmethod.sms.UPLOADED")) {
			handleUploadResult(intent.getExtras());
		} else if (action.equals("com.sohu.inputmethod.sms.UPLOADFAIL")) { 
			showReuploadDialog(intent.getExtras());
		} else if (action.equals("com.sohu.inputmethod.sms.DOWNLOADFAIL")) {
			showRedownloadDialog(intent.getExtras());
		}		
	}
	
	/**
	 * Builds a fresh player each time, so overlapping calls can sound together.
	 */
	private void playDefaultRingtone() {  
        MediaPlayer mediaPlayer = null;
        try {
        	mediaPlayer = new MediaPlayer();
        	// The player releases itself once playback completes, because no reference is kept
        	// after this method returns.
        	mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        		public void onCompletion(MediaPlayer mp) {
        			mp.release();
        		}
        	});
    		mediaPlayer.reset();
    		mediaPlayer.setDataSource(context,
    	            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    		mediaPlayer.prepare();
    		mediaPlayer.start();
        } catch (Exception e) {
        	e.printStackTrace();
        	if (mediaPlayer != null) {
        		mediaPlayer.release();
        	}
        }  
	}

	/**
	 * Gives the user a choice: open the settings, go ahead with this transfer, or cancel the
	 * dialog. Each choice is handled by a listener that receives the same bundle.
	 */
	private void showSettingDialog(Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.logo);
		builder.setPositiveButton(R.string.multimedia_firsttime_go_setting, new OpenSettingsListener(this, bundle));
		builder.setNegativeButton(R.string.multimedia_firsttime_cancel_setting, new ConfirmTransferListener(this, bundle));
		builder.setOnCancelListener(new CancelTransferListener(this, bundle));
		
		String sender = bundle.getString("multimedia_sender");
		int mediaType = bundle.getInt("multimedia_type");
		String mediaTypeStr = TransferService.getMediaTypeStringContent(context, mediaType);
		builder.setMessage(context.getString(R.string.multimedia_setting_tip, sender, mediaTypeStr));
		builder.setTitle(R.string.multimedia_title);		

		AlertDialog dialog = builder.create();
		// A receiver context has no activity window token, so the dialog needs an explicit window
		// type in order to be shown at all.
		dialog.getWindow().getAttributes().type = SettingManager.ALERT_WINDOW_TYPE;
		// Sets FLAG_ALT_FOCUSABLE_IM so the dialog window does not take input-method focus away
		// from the current editor.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);	
		dialog.show();
	}
	
	public static void showNewMediaDialogFor(MultiMediaTransferReceiver receiver, Bundle bundle) {
		receiver.showNewMediaDialog(bundle);			
	}
	
	private void vibrate() {
        // The system service is looked up lazily once and then reused across broadcasts handled by
        // this receiver instance.
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // A repeat index of -1 plays the pattern once only.
        vibrator.vibrate(vibratePattern, -1);
    }
	
	/**
	 * The positive button opens the item through a listener. The negative button has no listener
	 * and only closes the dialog, while a cancel (for example the back key) goes to a separate
	 * skip listener.
	 */
	private void showNewMediaDialog(Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.logo);
		builder.setPositiveButton(context.getString(R.string.voice_warning_download_googlevoice), new OpenItemListener(this, bundle));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setOnCancelListener(new CancelSkipListener(this, bundle));
		
		long listSize = bundle.getLong("media_list_size");
		String sender = bundle.getString("multimedia_sender");
		int mediaType = bundle.getInt("multimedia_type");
		String mediaTypeStr = TransferService.getMediaTypeStringContent(context, mediaType);
		// The size shown comes from media_list_size through formatSize; a missing or zero value
		// displays the "unknown size" text.
		builder.setMessage(context.getString(R.string.multimedia_new_detail, sender, mediaTypeStr, formatSize(listSize)));
		builder.setTitle(R.string.multimedia_title);	
		
		AlertDialog dialog = builder.create();
		dialog.getWindow().getAttributes().type = SettingManager.ALERT_WINDOW_TYPE;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);	
		dialog.show();
	}
	
	public static void cancelAndAddTransferFor(MultiMediaTransferReceiver receiver, Bundle bundle) {
		receiver.cancelAndAddTransfer(bundle);	
	}
	
	/**
	 * Clears the new-media notification first. It uses the same serial-number tag and id 4 that
	 * showNewMediaNotification posts with, so the prompt disappears once the transfer is queued.
	 */
	private void cancelAndAddTransfer(Bundle bundle) {
		String serialNo = bundle.getString("multimedia_serial_no");
		notificationManager.cancel(serialNo, 4);
		Intent intent = new Intent(this.context, TransferService.class);
		intent.putExtra("action", "com.sohu.inputmethod.multimedia.transferservice.add");
		intent.putExtra("multimedia_serial_no", serialNo);
		intent.putExtra("sogoumessage_item", (Parcelable) bundle.getParcelable("sogoumessage_item"));
		intent.putParcelableArrayListExtra("sogoumedia_list", bundle.getParcelableArrayList("sogoumedia_list"));
		intent.putExtra("media_list_size", bundle.getLong("media_list_size"));
		this.context.startService(intent);
	}
	
	public static void forwardUploadRequestFor(MultiMediaTransferReceiver receiver, Bundle bundle) {
		receiver.forwardUploadRequest(bundle);
	}
	
	/**
	 * Re-broadcasts the whole bundle unchanged to AutoUpgradeReceiver under its own upload action.
	 */
	private void forwardUploadRequest(Bundle bundle) {
		Intent intent = new Intent(this.context, AutoUpgradeReceiver.class);
        intent.setAction("sogou.action.upload.multimedia");
        intent.putExtras(bundle);
        this.context.sendBroadcast(intent);
	}
	
	public static void addTransferFor(MultiMediaTransferReceiver receiver, Bundle bundle) {
		receiver.addTransfer(bundle);
	}
	
	
	/**
	 * A missing uploadResult defaults to 1 and is treated as a failure; values other than 0 or 1
	 * are ignored.
	 */
	private void handleUploadResult(Bundle multimediaBundle) {
        int result = multimediaBundle.getInt("uploadResult", 1);
        if (result == 0) {
            handleUploadSucceeded(multimediaBundle);
        } else if (result == 1) {
            handleUploadFailed(multimediaBundle);
        }
	}
	
	/**
	 * Increments two failure counters and appends "networkType,autoDownloadFlag|" to a log string.
	 * For example, network type 1 with Wi-Fi auto-download on appends "1,true|".
	 */
	private void handleUploadFailed(Bundle bundle) {
		UpgradeDictionary.StatisticsData.getInstance(this.context).cG ++;
		UpgradeDictionary.StatisticsData.getInstance(this.context).cr ++;
		SettingManager  settingManager = SettingManager.getInstance(this.context);
		// Type 1 logs the Wi-Fi auto-download setting; every other type logs the mobile-data
		// setting.
		if (settingManager.getActiveNetworkType() == 1) {
			UpgradeDictionary.StatisticsData.getInstance(this.context).cz += settingManager.getActiveNetworkType() + "," + settingManager.isWifiAutoDownload() + "|";
		} else {
			UpgradeDictionary.StatisticsData.getInstance(this.context).cz += settingManager.getActiveNetworkType() + "," + settingManager.isGprsAutoDownload() + "|";
		}
		String serialNo = bundle.getString("upload_serial_no");
		// isbackground defaults to false here, so a missing flag takes the foreground path.
		boolean isBackground = bundle.getBoolean("isbackground");
		int fileType = bundle.getInt("filetype", -1);
		Message msg = null;
		if (isBackground) {
			SogouIME.instance.sendStatusMessage(3);
			SogouIME.instance.resetSelectedIndex();
			// 构建通知
			Intent reuploadIntent = new Intent(this.context, MultiMediaTransferReceiver.class).
    			setAction("com.sohu.inputmethod.sms.UPLOADFAIL");
			reuploadIntent.putExtras(bundle);
	    	PendingIntent contentIntent = PendingIntent.getBroadcast(this.context, 0, reuploadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	Notification notification = new Notification(R.drawable.logo_error, 
	    				this.context.getString(R.string.multimedia_upload_fail, getSingleMediaTypeContent(this.context, fileType)), System.currentTimeMillis());
	    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    	notification.setLatestEventInfo(this.context, this.context.getString(R.string.multimedia_upload_fail_title),
	    			this.context.getString(R.string.multimedia_upload_fail, getSingleMediaTypeContent(this.context, fileType)), contentIntent);
	    	// Tag and id 8 match those of the success notification, so a later result for the same
	    	// serial number replaces the earlier one.
	    	this.notificationManager.notify(serialNo, 8, notification);	
		
	    	// Saves the failure bundle in the view class for file type 1 (image) or 2 (audio);
	    	// other types are not stored.
	    	switch (fileType) {
	    	case 1: 
	    		ImageSendView.setFailInfo(bundle);
	    		break;
	    	case 2:
	    		AudioSendView.setFailInfo(bundle);
	    		break;
	    	}
		} else {
			SogouIME.instance.sendStatusMessage(0);
			switch (fileType) {
			case 1:
				// Only a live view instance gets message 3; if no view is open, the failure is
				// reported only through the status message.
				if (ImageSendView.currentInstance != null)
					msg = ImageSendView.currentInstance.handler.obtainMessage(3);
				break;
			case 2:
				if (AudioSendView.instance != null)
					msg = AudioSendView.instance.handler.obtainMessage(3);
				break;
			}
			if (msg != null) {
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}
	}
	
	/**
	 * Mirrors the failure path's statistics with separate success counters and log string, using
	 * the same "type,flag|" format.
	 */
	private void handleUploadSucceeded(Bundle bundle) {
		UpgradeDictionary.StatisticsData.getInstance(this.context).cH ++;
		UpgradeDictionary.StatisticsData.getInstance(this.context).cw ++;
		SettingManager settingManager = SettingManager.getInstance(this.context);
		if (settingManager.getActiveNetworkType() == 1) {
			UpgradeDictionary.StatisticsData.getInstance(this.context).cA += settingManager.getActiveNetworkType() + "," + settingManager.isWifiAutoDownload() + "|";
		} else {
			UpgradeDictionary.StatisticsData.getInstance(this.context).cA += settingManager.getActiveNetworkType() + "," + settingManager.isGprsAutoDownload() + "|";
		}
		SogouMedia sogouMedia = bundle.getParcelable("sogouMedia");
		String serialNo = bundle.getString("upload_serial_no");
		// Unlike the failure path, a missing isbackground flag defaults to true, so the
		// notification path is taken.
		boolean isBackground = bundle.getBoolean("isbackground", true);
		int fileType = bundle.getInt("filetype", -1);
		Message msg = null;
		// The candidate list is shared with other code, so the add locks on the list itself.
		synchronized (SogouIME.candidateList) {
            SogouIME.candidateList.add(sogouMedia);
        }
		if (isBackground) {
			SogouIME.instance.sendStatusMessage(2);
			SogouIME.instance.resetSelectedIndex();
			
			String packageName = bundle.getString("packageName");
			Intent editIntent = null;
			// The notification opens the sending app through its launch intent. An empty intent is
			// used instead when there is no package name, when it is "UNKNOWN", when it is this
			// app, or when the app has no launch intent.
			if (packageName == null || "UNKNOWN".equals(packageName) || 
					this.context.getPackageName().equals(packageName)) {
				editIntent = new Intent();
			} else {
				editIntent = this.packageManager.getLaunchIntentForPackage(packageName);
				if (editIntent == null) {
					editIntent = new Intent();
				}
			}
			PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = null;
			
	    	notification = new Notification(R.drawable.logo_ok, 
	    				this.context.getString(R.string.multimedia_upload_done, getSingleMediaTypeContent(this.context, fileType)), System.currentTimeMillis());
	    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    	notification.setLatestEventInfo(this.context, this.context.getString(R.string.multimedia_upload_done_title),
	    			this.context.getString(R.string.multimedia_upload_done, getSingleMediaTypeContent(this.context, fileType)), contentIntent);
	    	this.notificationManager.notify(serialNo, 8, notification);	
	    	
	    	switch (fileType) {
	    	case 1: 
	    		// A success clears any failure info saved earlier for that media kind.
	    		ImageSendView.setFailInfo(null);
	    		break;
	    	case 2:
	    		AudioSendView.setFailInfo(null);
	    		break;
	    	}
		} else {
			SogouIME.instance.sendStatusMessage(0);
		}
		// Unlike the failure path, message 2 goes to an open view whether or not the upload ran in
		// the background.
		switch (fileType) {
		case 1:
			if (ImageSendView.currentInstance != null)
				msg = ImageSendView.currentInstance.handler.obtainMessage(2);
			break;
		case 2:
			if (AudioSendView.instance != null)
				msg = AudioSendView.instance.handler.obtainMessage(2);
			break;
		}
		if (msg != null) {
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}
	
	/**
	 * Maps 1, 2 and 3 to the image, audio and video labels; any other value, including the -1
	 * default used by callers, gives the generic multimedia label.
	 */
	public static String getSingleMediaTypeContent(Context context, int type) {
		String returnString = null;
		switch (type) {
		case 1:
			returnString = context.getString(R.string.mutlimedia_image_cn);
			break;
		case 2:
			returnString = context.getString(R.string.mutlimedia_audio_cn);
			break;
		case 3:
			returnString = context.getString(R.string.mutlimedia_video_cn);
			break;
		default:
			returnString = context.getString(R.string.multimedia_cn);
		}
		return returnString;
	}
	
	private void showReuploadDialog(Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.logo);
		// Only "yes" has a listener; "no" just closes the dialog.
		builder.setPositiveButton(R.string.multimedia_yes, new DeleteItemListener(this, bundle));
		builder.setNegativeButton(R.string.multimedia_no, null);
		int fileType = bundle.getInt("filetype", -1);
		builder.setMessage(context.getString(R.string.multimedia_reupload, getSingleMediaTypeContent(this.context, fileType)));
		builder.setTitle(R.string.multimedia_title);		

		AlertDialog dialog = builder.create(); 
		dialog.getWindow().getAttributes().type = SettingManager.ALERT_WINDOW_TYPE;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);	
		dialog.show();
	}
	
	private void showRedownloadDialog(Bundle bundle) {
		String serialNo = bundle.getString("multimedia_serial_no");
		SogouMedia sogouMedia = bundle.getParcelable("sogouMedia");
		// The bundle must contain a sogouMedia parcel because it is dereferenced here. The
		// failed-download notification is keyed by the media URL with id 6, not by the serial
		// number.
		this.notificationManager.cancel(sogouMedia.url, 6);
		// 发送取消消息
		Intent refreshIntent = new Intent(this.context, TransferService.class);
		refreshIntent.putExtra("action", "com.sohu.inputmethod.multimedia.transferservice.cancel");
		refreshIntent.putExtra("transfer_res", false);
		refreshIntent.putExtra("multimedia_serial_no", serialNo);
		this.context.startService(refreshIntent);
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.logo);
		builder.setPositiveButton(R.string.multimedia_yes, new RedownloadListener(this, bundle));
		builder.setNegativeButton(R.string.multimedia_no, null);
		builder.setOnCancelListener(new CancelAcceptListener(this, bundle));
		// The label comes from the media's own type field, not from the bundle's multimedia_type.
		builder.setMessage(context.getString(R.string.multimedia_redownload, getSingleMediaTypeContent(this.context, sogouMedia.type)));
		builder.setTitle(R.string.multimedia_title);		

		AlertDialog dialog = builder.create();
		dialog.getWindow().getAttributes().type = SettingManager.ALERT_WINDOW_TYPE;
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);	
		dialog.show();
	}
	
	/**
	 * Queues the transfer exactly as cancelAndAddTransfer does, but leaves any new-media
	 * notification in place.
	 */
	private void addTransfer(Bundle bundle) {
		String serialNo = bundle.getString("multimedia_serial_no");
		Intent intent = new Intent(this.context, TransferService.class);
		intent.putExtra("action", "com.sohu.inputmethod.multimedia.transferservice.add");
		intent.putExtra("multimedia_serial_no", serialNo);
		intent.putExtra("sogoumessage_item", (Parcelable) bundle.getParcelable("sogoumessage_item"));
		intent.putParcelableArrayListExtra("sogoumedia_list", bundle.getParcelableArrayList("sogoumedia_list"));
		intent.putExtra("media_list_size", bundle.getLong("media_list_size"));
		this.context.startService(intent);
	}
	
	/**
	 * Integer division chooses the unit and Math.ceil rounds up, and the result is a double, so
	 * the text carries ".0". For example, 1572864 gives 1572864/1048576 = 1, so "2.0M"; 1500 gives
	 * "2.0K"; 300 gives "300.0B". Zero or negative sizes give the "unknown" string.
	 */
	public String formatSize(long pSize){
		if((pSize/(1024*1024))>=1){
			return Math.ceil(pSize/(1024*1024.0))+"M";
		}else if((pSize/1024)>=1){
			return Math.ceil(pSize/1024.0)+"K";
		}else if(pSize>0){
			return Math.ceil(pSize)+"B";
		} else {
			return this.context.getString(R.string.multimedia_upload_size_unknown);
		}
	}
	
	public void showNewMediaNotification(Bundle bundle, boolean isRedownload) {
		String serialNo = bundle.getString("multimedia_serial_no");
		int fileType = bundle.getInt("multimedia_type");
		Intent openItemIntent = new Intent(this.context, MultiMediaTransferReceiver.class).setAction(
				"com.sohu.inputmethod.sms.new");
    	openItemIntent.putExtras(bundle);
    	// Using the serial number as the intent data keeps each item's PendingIntent separate.
    	// Without it, every intent with request code 0 would match, and FLAG_UPDATE_CURRENT would
    	// overwrite earlier items' extras.
    	openItemIntent.setData(Uri.parse(serialNo));
    	PendingIntent contentIntent = PendingIntent.getBroadcast(this.context, 0, openItemIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	Notification notification = new Notification(R.drawable.logo, 
    				this.context.getString(R.string.multimedia_title), 1000);
    	notification.contentIntent = contentIntent;
    	// Plain assignment replaces any flags set earlier, leaving only auto-cancel.
    	notification.flags = Notification.FLAG_AUTO_CANCEL;
    	String redownloadString =  this.context.getString(R.string.multimedia_redownload, 
    			TransferService.getMediaTypeStringContent(this.context, fileType));
    	// Chooses the "redownload" text when isRedownload is true, and the "new media" text
    	// otherwise.
    	notification.setLatestEventInfo(this.context, this.context.getString(R.string.multimedia_title),
    			!isRedownload ? this.context.getString(R.string.multimedia_new, 
    					TransferService.getMediaTypeStringContent(this.context, fileType)) : redownloadString, contentIntent);
		// Posted with the serial number as tag and id 4, the same key cancelAndAddTransfer
		// cancels.
		NotificationStatus.notifyNotification(this.notificationManager, serialNo, 4,
    			notification);	
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// These fields must be filled before handleAction, because every handler reads them.
		this.context = context;
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.packageManager = this.context.getPackageManager();
		handleAction(intent);
	}

}
