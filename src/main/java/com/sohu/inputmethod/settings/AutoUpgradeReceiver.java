/*
 * Dispatches broadcasts by action string to background work, notification changes and system-alert
 * dialogs for upgrades, uploads and statistics. Each start or check method wraps a worker in a
 * Request, usually built with this receiver as NotifyListener, and hands it to the
 * BackgroundService singleton. Most of them skip when an equal request is already queued or a
 * type-5 request is running. When a type-4 dictionary upgrade or a type-1 dictionary backup
 * finishes, notifyRequestFinish posts numbered messages to the handler. Dialog buttons and the
 * handler are given this receiver and reach its private state through the static accessors.
 */
package com.sohu.inputmethod.settings;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.evrovan.inputmethod.mi.SogouIMETabActivity;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.NotificationStatus;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.internet.Request.NotifyListener;
import com.sohu.inputmethod.multimedia.AudioSendView;
import com.sohu.inputmethod.multimedia.ImageSendView;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

import unnamed.UpgradeNotificationHandler;
import unnamed.ModifyDictDialogListener;
import unnamed.CancelDialogListener;
import unnamed.HotDictUpgradeListener;
import unnamed.AutoUpgradeListener;
import unnamed.UpgradeLaterClickListener;
import unnamed.UpgradeSkipClickListener;
import unnamed.UpgradeConfirmClickListener;
import unnamed.CancelUpgradeNotifyClickListener;
import unnamed.UpgradeRetryClickListener;
import unnamed.EmptyUpgradeDialogClickListener;
import unnamed.InstallApkClickListener;
import unnamed.InstallApkConfirmClickListener;
import unnamed.ApkDownloadWorker;
import unnamed.CloudInputWorker;
import unnamed.UserDictBackupWorker;
import unnamed.BufferResetTask;
import unnamed.MediaUploadTask;
import unnamed.SoftwareUpgradeController;
import unnamed.SoftwareUpgradeTask;
import unnamed.ThemeAdvertisementUpdater;
import unnamed.ThemeRecommendUpdater;
import unnamed.VoiceDictUpdater;

/**
 * broadcast receiver for automatically trigger actions.
 * @see UpgradeDictionary for dictionary upgrade.
 * @see UserDictBackupWorker for dictionary upload.
 */
public class AutoUpgradeReceiver extends BroadcastReceiver implements NotifyListener {
  /**
   * Latest multimedia upload task, public and replaced on every multimedia broadcast.
   */
  public MediaUploadTask multimediaRequest;

  private ApkDownloadWorker googleVoiceTask;

  /**
   * Read in notifyRequestFinish: when true, a finished dictionary upgrade also posts message 0.
   * Only setPendingNotify changes it.
   */
  private boolean pendingNotify = false;
  /**
   * Set by checkAutoUpgrade from the auto-update-tips preference, false when the preference is
   * absent.
   */
  boolean showUpdateTips;

  private ThemeAdvertisementUpdater voiceInstallTask;
  private ThemeRecommendUpdater extraUploadTask;
  /**
   * Static, so one CloudInputWorker is created lazily and shared by both cloud upload paths and by
   * every instance of this receiver.
   */
  private static CloudInputWorker cloudInputTask;
  private SoftwareUpgradeTask softwareUpgradeTask;
  private VoiceDictUpdater voiceUploadTask;
  private BufferResetTask userInputTask;
  private UserDictBackupWorker dictUploadTask;
  private UpgradeDictionary dictUpgrade;
  private SoftwareUpgradeController pendingTask;
  /**
   * Set at the start of every onReceive; every helper and dialog reads it, so none of them may run
   * before a broadcast has arrived.
   */
  private Context context;
  /**
   * Most recently built request; each start or check method overwrites it, so it refers only to
   * the last one.
   */
  private Request request;

  /**
   * Target of the numbered messages posted throughout this class, constructed with this receiver.
   */
  private Handler handler = new UpgradeNotificationHandler(this);
 
  public AutoUpgradeReceiver() {
  }

  /**
   * Compares the action against each known string in turn. A null action fails every comparison
   * and falls through to the final branch, which runs the auto-upgrade check when the network is
   * available and auto upgrade is enabled.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    writeLog(" <<<<<<<<<<< receive the upgrade dict broadcast >>>>>>>>>>>>>");
    this.context = context;
    if (intent.getAction() != null &&
        intent.getAction().equals("sogou.action.statisticsdata.onedayup")) {
      // Day rollover: records the new day's start time, copies today's counters and text into
      // yesterday's before resetting them, then saves. Resetting first would lose the day's
      // figures.
      SettingManager.getInstance(this.context).setStatisticsDayStartTime(System.currentTimeMillis());
      UpgradeDictionary.StatisticsData.getInstance(this.context).yesterdayCount = UpgradeDictionary.StatisticsData
          .getInstance(this.context).todayCount;
      UpgradeDictionary.StatisticsData.getInstance(this.context).yesterdaySum = UpgradeDictionary.StatisticsData
          .getInstance(this.context).todaySum;
      UpgradeDictionary.StatisticsData.getInstance(this.context).todayCount = 0;
      UpgradeDictionary.StatisticsData.getInstance(this.context).todaySum = 0;
      UpgradeDictionary.StatisticsData.getInstance(this.context).yesterdayInfo = (new String(
          UpgradeDictionary.StatisticsData.getInstance(this.context).todayInfo));
      UpgradeDictionary.StatisticsData.getInstance(this.context).yesterdayDetail = (new String(
          UpgradeDictionary.StatisticsData.getInstance(this.context).todayDetail));
      UpgradeDictionary.StatisticsData.getInstance(this.context).todayInfo = " ";
      UpgradeDictionary.StatisticsData.getInstance(this.context).todayDetail = " ";
      UpgradeDictionary.StatisticsData.getInstance(this.context).save();
    } else if (intent.getAction() != null
        && intent.getAction().equals("sogou.action.upload.cloudinput")) {
      startCloudInputUpload();
    } else if (intent.getAction() != null
        && intent.getAction().equals("sogou.action.upload.pingcloudinput")) {
      startPingCloudUpload();
    }else if (intent.getAction() != null
        && intent.getAction().equals("sogou.action.closenotify")) {
      // Cancels the notification whose id comes in the sogou.notify.id extra, or id 1 when the
      // extra is absent.
      writeLog("clear the status bar for intent = " + intent);
      ((NotificationManager) this.context
              .getSystemService(SogouIME.NOTIFICATION_SERVICE))
              .cancel(intent.getIntExtra("sogou.notify.id", 1));
    } else if (intent.getAction() != null
        && intent.getAction().equals("sogou.action.senduserinputs")) {
      startUserInputSend();
    } else if (intent.getAction() != null
        && intent.getAction().equals("sogou.action.autosync")) {
      checkDictSync();
    } else if (intent.getAction() != null
        && intent.getAction().equals("sogou.action.modifydict")) {
      showModifyDictDialog();
    } else if (intent.getAction() != null
        && intent.getAction().equals("sogou.action.newsoftware")) {
      showNewSoftwareDialog(intent.getStringExtra("sogou.upgrade.tips"));
    } else if (intent.getAction() != null
        && intent.getAction().equals("sogou.action.installsoftware")) {
      showInstallDialog(intent.getStringExtra("sogou.extra.version.intro"));
    } else if (intent.getAction() != null
        && intent.getAction().equals("sogou.action.installsoftware.custom")) {
      showCustomInstallDialog();
    } else if (intent.getAction() != null
        && intent.getAction().equals("sogou.action.nothing")) {
      writeLog("[[onReceive]] do nothing >>>>");
    } else if (intent.getAction() != null &&
        intent.getAction().equals("sogou.upgrade.hotdict.tips")) {
      // Proceeds only if the last upgrade check is not in the future and was less than 7 days plus
      // one hour ago: 604,800,000 + 3,600,000 = 608,400,000 ms, which still fits in an int.
      // Example: a check six days ago schedules the tips again, while a check eight days ago, or a
      // clock set back before it, posts message 3.
      if ((System.currentTimeMillis() >= SettingManager.getInstance(context).getLastUpgradeCheckTime()) &&
          (System.currentTimeMillis() - SettingManager.getInstance(context).getLastUpgradeCheckTime() < 7 * 24 * 60 * 60 * 1000 + 60 * 60 * 1000)) {
        SettingManager.getInstance(context).scheduleHotDictTips();
      } else {
        handler.sendEmptyMessage(3);
      }
    } else if ("sogou.upgrade.hotdict.dialog".equals(intent.getAction())) {
      showHotDictDialog();
    } else if ("sogou.upgrade.hotdict.list".equals(intent.getAction())) {
      //收起键盘
      if (SogouIME.instance != null && SogouIME.instance.getKeyboardView() != null) {
        SogouIME.instance.requestHideSelf(0);
        SogouIME.instance.getKeyboardView().cancelInput();
      }
      Intent i = new Intent();
      i.setClass(this.context, SogouIMETabActivity.class);
      // Opens the tab activity on tab 1; NEW_TASK is needed because a receiver context has no
      // activity task to start into.
      i.putExtra("select_tab", 1);
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.context.startActivity(i);
    } else if (intent.getAction() != null &&
        intent.getAction().equals("sogou.upgrade.hotdict.tips.atonce")) {
      checkHotDictUpgrade(false);//立刻upgrade
      // Records the check time after starting the hot-dictionary check, so the daily gate in
      // checkAutoUpgrade and the seven-day window above both count from now.
      SettingManager.getInstance(this.context).setLastUpgradeCheckTime(System.currentTimeMillis());
    } else if (intent.getAction() != null
        && intent.getAction().equals("sogou.action.upload.voice")) {
      startVoiceUpload();
    } else if (intent.getAction() != null
        && intent.getAction().equals("sogou.action.upload.multimedia")) {
      // Missing extras fall back to null strings, type 0, length 0 and background true.
      String uploadSerialNo = intent.getStringExtra("upload_serial_no");
      startMultimediaUpload(intent.getStringExtra("rawfilepath"),
          intent.getStringExtra("filepath"),
          intent.getStringExtra("filename"),
          intent.getIntExtra("filetype", 0),
          intent.getDoubleExtra("filelength", 0),
          intent.getStringExtra("packageName"),
          intent.getBooleanExtra("isBackground", true),
          uploadSerialNo);
    } else if (intent.getAction() != null && intent.getAction().equals("sogou.action.download.google.voice")) {
      startGoogleVoiceDownload();
    } else if (intent.getAction() != null &&
        intent.getAction().equals("sogou.action.installed.sdcard.dialog")) {
      refreshIme();
    } else if (intent.getAction() != null &&
        intent.getAction().equals("sogou.action.installed.sdcard.notification")) {
      handler.sendEmptyMessage(11);
    } else if ("sogou.action.upgrade.manually.tips.oneyear".equals(intent.getAction())) {
      // Once two years have passed since build time, the one-year tips are replaced by the
      // two-year schedule; otherwise the new-software notification is refreshed.
      if (Environment.isTwoYearsFromBuildtime(context)) {
        SettingManager.getInstance(context).clearOneYearUpgradeTips();
        SettingManager.getInstance(context).scheduleTwoYearsUpgradeTips();
      } else {
        refreshNewSoftwareNotify();
      }
    } else if ("sogou.action.upgrade.manually.tips.twoyears".equals(intent.getAction())) {
      refreshNewSoftwareNotify();
    } else if ("sogou.action.cancel.downloading.dialog".equals(intent.getAction())) {
      showDownloadCancelDialog();
    } else if (Environment.isNetworkAvailable(context) && SettingManager.getInstance(context).isAutoUpgradeEnabled()) {
      if (intent != null && intent.getExtras() != null) {
        // An extra value of 1 means wifi; any other value, including a missing extra, counts as
        // not wifi, as does an intent with no extras at all.
        int flags = intent.getIntExtra("sogou.extra.wifi", 0);
        boolean wifi = (flags == 1) ? true : false;
        checkAutoUpgrade(wifi);
      } else {
        checkAutoUpgrade(false);
      }
    }
  }  
  
  /**
   * Queues a type-8 request for an ApkDownloadWorker unless an equal request is already queued or
   * a type-5 request is running; in those cases the worker is built but never queued.
   */
  private void startGoogleVoiceDownload() {
    googleVoiceTask = new ApkDownloadWorker(context);

    request = Request.Builder.build(8,
                                    null, null, null, googleVoiceTask, null, this, false);
    if (BackgroundService.getInstance(context).indexOfRequest(request) == -1) {
      if (BackgroundService.getInstance(context).getBackgroundRunningRequestType() == 5) {
        return;
      }
      request.setReady(true);
      BackgroundService.getInstance(context).addRequest(request);
    }
  }
  
  /**
   * Unlike the other starters, does no duplicate check and queues whenever no type-5 request is
   * running. isBackground becomes the request's ready flag. Before queuing, the request is
   * attached to the live voice or image send view that matches fileType.
   */
  private void startMultimediaUpload(String rawPath, String filePath, String filename, int fileType, double fileLength, String packageName, boolean isBackground, String uploadSerialNo) {
    multimediaRequest = new MediaUploadTask(context, rawPath, filePath, filename,
        fileType, fileLength, packageName, uploadSerialNo);

    request = Request.Builder.build(151,
                                    null, null, null, multimediaRequest, null, this, false);
    if (BackgroundService.getInstance(context).getBackgroundRunningRequestType() != 5){
      request.setReady(isBackground);
      multimediaRequest.setRequest(request);
      // 2: 语音, 1: 图片
      if (fileType == 2 && AudioSendView.instance != null) {
        AudioSendView.instance.attachRequest(request);
      } else if (fileType == 1 && ImageSendView.currentInstance != null) {
        ImageSendView.currentInstance.attachRequest(request);
      }
      BackgroundService.getInstance(context).addRequest(request);
    }
  }
  
  /**
   * Same gate as startGoogleVoiceDownload, with a VoiceDictUpdater that is also given its request.
   */
  private void startVoiceUpload() {
    voiceUploadTask = new VoiceDictUpdater(context);

    request = Request.Builder.build(8,
                                    null, null, null, voiceUploadTask, null, this, false);
    if ((BackgroundService.getInstance(context).indexOfRequest(request) == -1)
        && (BackgroundService.getInstance(context)
        .getBackgroundRunningRequestType() != 5)) {
      voiceUploadTask.setRequest(request);
      request.setReady(true);
      BackgroundService.getInstance(context).addRequest(request);
    }
  }  
  
  private void startCloudInputUpload() {
    if (cloudInputTask == null) {
      cloudInputTask = new CloudInputWorker(context);
    }
    request = Request.Builder.build(201,
                                    null, null, null, cloudInputTask, null, this, false);
                                    
    // Both branches end the same way: the shared worker is pointed at the new type-201 request,
    // which is then added. The only difference is the cancelInQueue call on queue 4 when that
    // queue already holds requests.
    if (BackgroundService.getInstance(context).getQueueSize(4) == 0) {
      cloudInputTask.setRequest(request);
      request.setReady(true);
      BackgroundService.getInstance(context).addRequest(request);      
    } else {
      BackgroundService.getInstance(context).cancelInQueue(request, 4);
      cloudInputTask.setRequest(request);
      request.setReady(true);
      BackgroundService.getInstance(context).addRequest(request);      
    }                                    
  }
  
  /**
   * Same as startCloudInputUpload with type 202, and does nothing at all once SogouIME.cloudReady
   * is true.
   */
  private void startPingCloudUpload() {
    if (SogouIME.cloudReady) return;
    if (cloudInputTask == null) {
      cloudInputTask = new CloudInputWorker(context);
    }
    request = Request.Builder.build(202,
                                    null, null, null, cloudInputTask, null, this, false);
                                    
    if (BackgroundService.getInstance(context).getQueueSize(4) == 0) {
      cloudInputTask.setRequest(request);
      request.setReady(true);
      BackgroundService.getInstance(context).addRequest(request);      
    } else {
      BackgroundService.getInstance(context).cancelInQueue(request, 4);
      cloudInputTask.setRequest(request);
      request.setReady(true);
      BackgroundService.getInstance(context).addRequest(request);      
    }                                    
  }  

  /**
   * A SIM change is checked only for a logged-in account; when one is found, it posts message 1
   * and cancels the sync alarm instead of uploading. Otherwise, with auto sync on, a
   * UserDictBackupWorker for the stored account name and token is queued as a type-1 request,
   * whose completion posts message 2.
   */
  private void checkDictSync() {
    writeLog("Sync check for pc and dict upload");
    SettingManager sm =
          SettingManager.getInstance(context);    
    boolean simChanged = false;
    boolean login = sm.isLoggedIn();
    if (login) {
      simChanged = sm.isSimChanged();
    }
    if (simChanged) {
      handler.sendEmptyMessage(1);
      sm.cancelSyncAlarm();
    } else if (sm.isAutoSyncEnabled()) {
      writeLog("upload the dict auto  .........");
      dictUploadTask =
          new UserDictBackupWorker(
              context, sm.getAccountName(), sm.getAccountToken(),
                  Environment.filesDirPath + Environment.fileSeparator + 
                  "AutoSyncDictUpload-messagetmp.xml");
      request =
          Request.Builder.build(1, null, null, null, dictUploadTask, null, this, false);
      if (BackgroundService.getInstance(context).indexOfRequest(request)
          == -1) {
        dictUploadTask.setRequest(request);
        request.setReady(true);
        BackgroundService.getInstance(context).addRequest(request);
      }
    }
  }

  /**
   * Hot-dictionary counterpart of checkAutoUpgrade, without the daily time gate. While the
   * keyboard view is shown it posts message 7 delayed and returns. Otherwise it queues a type-4
   * UpgradeDictionary request whose listener carries isManual.
   */
  private void checkHotDictUpgrade(boolean isManual) {
    handler.removeMessages(6);
    if (SogouIME.instance != null && SogouIME.instance.getKeyboardView() != null && SogouIME.instance.getKeyboardView().isShown()) {//键盘正在显示, 一小时之后再试一次
      handler.sendEmptyMessageDelayed(7, 60 * 60 * 1000);
      return;
    }

    dictUpgrade = new UpgradeDictionary(context);
    dictUpgrade.setUpgradeListener(new HotDictUpgradeListener(this, isManual));
    request = Request.Builder.build(4, null,
        null, null, dictUpgrade,
        null, this, false);
    // The type-5 check sits inside the not-queued branch, so it matters only when no equal request
    // is queued yet.
    if (BackgroundService.getInstance(context).indexOfRequest(request)
        == -1) {
      int type = BackgroundService.getInstance(context).getBackgroundRunningRequestType();
      if (type == 5) return;
      dictUpgrade.setRequest(request);
      request.setReady(true);
      BackgroundService.getInstance(context).addRequest(request);
    }
  }

  /**
   * Runs at most once per day. It returns early while the keyboard is shown, with message 6 posted
   * delayed for the retry, or while less than a day has passed since the last check.
   */
  private void checkAutoUpgrade(boolean isWifi) {
    writeLog("-----------------------autoUpgradeeeeeeeeeeee ------------------------" + isWifi);
    handler.removeMessages(6);
    if (SogouIME.instance != null && SogouIME.instance.getKeyboardView() != null && SogouIME.instance.getKeyboardView().isShown()) {//键盘正在显示, 一小时之后再试一次
      handler.sendEmptyMessageDelayed(6, 60 * 60 * 1000);
      return;
    }
    SettingManager sm = SettingManager.getInstance(context);
    long last = sm.getLastUpgradeCheckTime();
    // Continues when at least 86,400,000 ms have passed since the last check, or when the
    // difference is negative because the clock moved back. Example: a check 23 hours ago gives
    // 82,800,000 ms and returns; one 25 hours ago continues.
    if (!(((System.currentTimeMillis() - last) >= (1 * 24 * 60 * 60 * 1000))
        || ((System.currentTimeMillis() - last) < 0))) {
      return;
    }
    // The time is stored before the request is queued, so a request skipped below (already queued,
    // or type 5 running) still counts as today's check.
    sm.setLastUpgradeCheckTime(System.currentTimeMillis());
    showUpdateTips = PreferenceManager.getDefaultSharedPreferences(context)
                                      .getBoolean(context
                                      .getString(R.string.pref_auto_update_tips), false);
    dictUpgrade = new UpgradeDictionary(context);
    dictUpgrade.setUpgradeListener(new AutoUpgradeListener(this));
    request = Request.Builder.build(4, null,
        null, null, dictUpgrade,
        null, this, false);
    if (BackgroundService.getInstance(context).indexOfRequest(request)
        == -1) {
      int type = BackgroundService.getInstance(context).getBackgroundRunningRequestType();
      if (type == 5) return;
      dictUpgrade.setRequest(request);
      request.setReady(true);
      BackgroundService.getInstance(context).addRequest(request);
    }
  }

  /**
   * Marks the software upgrade request ready and places it with insertRequest at index 1 instead
   * of appending, but only when no equal request is queued. It always clears notification 3, even
   * when the request was already queued.
   */
  private void startSoftwareUpgradeTask() {
    request = Request.Builder.build(5, null, null,
        null, new SoftwareUpgradeTask(context, true), null,  false);
    request.setReady(true);
    if (BackgroundService.getInstance(context).indexOfRequest(request) == -1) {
      BackgroundService.getInstance(context).insertRequest(1, request);
    }
    NotificationManager notificationManager = 
        (NotificationManager) context.getSystemService(SogouIME.NOTIFICATION_SERVICE);
    notificationManager.cancel(3);
  }
  
  /**
   * Keeps one ThemeRecommendUpdater per receiver instance, created on first use, and inserts its
   * type-10 request at index 1 unless an equal one is queued; there is no type-5 check here.
   */
  private void startExtraUpload() {
    if (extraUploadTask == null) {
      extraUploadTask = new ThemeRecommendUpdater(context);
    }
    request = Request.Builder.build(10, null, null,
        null, extraUploadTask, null,  false);
    request.setReady(true);
    if (BackgroundService.getInstance(context).indexOfRequest(request) == -1) {
      BackgroundService.getInstance(context).insertRequest(1, request);
    }
  }
  
  /**
   * Same pattern as startExtraUpload, with a ThemeAdvertisementUpdater and type 11.
   */
  private void startVoiceInstall() {
    if (voiceInstallTask == null) {
      voiceInstallTask = new ThemeAdvertisementUpdater(context);
    }
    request = Request.Builder.build(11, null, null,
        null, voiceInstallTask, null,  false);
    request.setReady(true);
    if (BackgroundService.getInstance(context).indexOfRequest(request) == -1) {
      BackgroundService.getInstance(context).insertRequest(1, request);
    }
  }  
  
  /**
   * Acts only on type 4 and type 1 completions; every other type is ignored.
   */
  @Override
  public void notifyRequestFinish(Request request) {
    writeLog("[[notifyRequestFinish]] request type = " + Request.getTypeString(request)
        + "---" + request.getType());
    switch (request.getType()) {
      case 4:
        // Message 0 is sent first, and only when setPendingNotify turned it on; messages 10 and 12
        // follow after every dictionary upgrade.
        if (pendingNotify) {
          handler.sendEmptyMessage(0);
        }
        // then the recommended themes and the theme advert
        handler.sendEmptyMessage(10);
        handler.sendEmptyMessage(12);
        break;                
      case 1:
        handler.sendEmptyMessage(2);
        break;         
    }
  }  
  
  /**
   * Does nothing when no input method instance is alive.
   */
  private void refreshIme() {
    if (SogouIME.instance != null) {
      SogouIME.instance.showSdcardDialog();
    }
  }
  
  private static void writeLog(String log) {
    // logging is disabled
  }  
  
  /**
   * These static methods expose private state and actions to code outside the class, each taking
   * the receiver as its first argument; the setters return the value they were given.
   */
  public static void triggerSoftwareUpgrade(AutoUpgradeReceiver receiver) {
    receiver.startSoftwareUpgradeTask();
  }  
  
  public static void logMessage(String message) {
    writeLog(message);
  }
  
  public static Handler getHandler(AutoUpgradeReceiver receiver) {
    return receiver.handler;
  }
  
  public static SoftwareUpgradeController getPendingTask(AutoUpgradeReceiver receiver) {
    return receiver.pendingTask;
  }
  
  public static boolean setPendingNotify(AutoUpgradeReceiver receiver, boolean pendingNotify) {
    receiver.pendingNotify = pendingNotify;
    return pendingNotify;
  }
  
  public static SoftwareUpgradeTask setSoftwareUpgradeTask(AutoUpgradeReceiver receiver,
      SoftwareUpgradeTask upgradeTask) {
    receiver.softwareUpgradeTask = upgradeTask;
    return upgradeTask;
  }
  
  public static SoftwareUpgradeTask getSoftwareUpgradeTask(AutoUpgradeReceiver receiver) {
    return receiver.softwareUpgradeTask;
  }
  
  public static SoftwareUpgradeController setPendingTask(AutoUpgradeReceiver receiver, SoftwareUpgradeController pendingTask) {
    receiver.pendingTask = pendingTask;
    return pendingTask;
  }
  
  public static UserDictBackupWorker getDictUploadTask(AutoUpgradeReceiver receiver) {
    return receiver.dictUploadTask;
  }
  
  public static UpgradeDictionary getDictUpgrade(AutoUpgradeReceiver receiver) {
    return receiver.dictUpgrade;
  }
  
  public static void triggerHotDictUpgrade(AutoUpgradeReceiver receiver, boolean manual) {    
    receiver.checkHotDictUpgrade(manual);
  }  
  
  public static void triggerAutoUpgrade(AutoUpgradeReceiver receiver, boolean isWifi) {    
    receiver.checkAutoUpgrade(isWifi);
  }
  
  public static Context getContext(AutoUpgradeReceiver receiver) {
    return receiver.context;    
  }
  
  public static Request setRequest(AutoUpgradeReceiver receiver, Request request) {
    receiver.request = request;
    return request;
  }
  
  public static Request getRequest(AutoUpgradeReceiver receiver) {
    return receiver.request;
  }                  
  
  public static void triggerExtraUpload(AutoUpgradeReceiver receiver) {
    receiver.startExtraUpload();
  }
  
  public static void triggerVoiceInstall(AutoUpgradeReceiver receiver) {
    receiver.startVoiceInstall();
  }
  
  /**
   * Queues a type-8 request for a BufferResetTask under the same duplicate and type-5 gate as
   * startVoiceUpload.
   */
  private void startUserInputSend() {
    userInputTask = new BufferResetTask(context);
    
    request = Request.Builder.build(8, 
      null, null, null, userInputTask,
      null, this, false);
    if ((BackgroundService.getInstance(context).indexOfRequest(request) == -1)
          && (BackgroundService.getInstance(context)
          .getBackgroundRunningRequestType() != 5)) {
      userInputTask.setRequest(request);
      request.setReady(true);
      BackgroundService.getInstance(context).addRequest(request);
    }  
  }
  
  /**
   * Both buttons get listeners that hold this receiver; like the other dialogs except
   * showModifyDictDialog, it comes from SettingManager.createAlertDialog.
   */
  private void showDownloadCancelDialog() {
    AlertDialog dialog = SettingManager.getInstance(context).createAlertDialog();
    dialog.setTitle(R.string.title_downloading_software);
    dialog.setMessage(context.getString(R.string.cancel_downloading));
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
      new UpgradeRetryClickListener(this));
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
      new EmptyUpgradeDialogClickListener(this));
    dialog.show();
  }  
  
  /**
   * Uses the version intro from the broadcast as the message and offers a single upgrade button; a
   * null intro is passed to setMessage unchanged.
   */
  private void showInstallDialog(String content) {
    writeLog("[[installSoftwareProcessDialog]] " + content);        
    AlertDialog dialog = SettingManager.getInstance(context).createAlertDialog();
    dialog.setTitle(R.string.title_update_software); 
    dialog.setMessage(content);
    dialog.setButton(DialogInterface.BUTTON_POSITIVE,
        context.getString(R.string.btn_upgrade_sw),
        new InstallApkClickListener(this));    
    dialog.show();
  }  
  
  /**
   * Uses fixed resource text and a single confirm button, and takes nothing from the intent.
   */
  private void showCustomInstallDialog() {
    writeLog("[[installCustomSoftwareProcessDialog]]");
    
    AlertDialog dialog = SettingManager.getInstance(context).createAlertDialog();
    dialog.setTitle(R.string.voice_install_google_service_title); 
    dialog.setMessage(context.getString(R.string.voice_install_google_service_content));
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, 
        context.getString(R.string.voice_install_google_service), 
        new InstallApkConfirmClickListener(this));    
    dialog.show();
  }  
  
  /**
   * OK and Cancel get different listeners, both holding this receiver.
   */
  private void showHotDictDialog() {
    final AlertDialog dialog = SettingManager.getInstance(context).createAlertDialog();
    dialog.setIcon(R.drawable.logo);
    dialog.setTitle(R.string.title_upgrade_hotdict_tip_dialog);
    dialog.setMessage(context.getString(R.string.msg_upgrade_hotdict_tip_dialog));
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
        new UpgradeLaterClickListener(this));
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
        new UpgradeSkipClickListener(this));
    dialog.show();
  }
 
  
  /**
   * The only dialog built directly from the receiver context. A context without an activity window
   * needs a system window type, which is set here from SettingManager.ALERT_WINDOW_TYPE before
   * show.
   */
  private void showModifyDictDialog() {
    final AlertDialog dialog = new AlertDialog.Builder(context).create();
    dialog.setIcon(R.drawable.logo);
    dialog.setTitle(R.string.title_dict_modify);
    dialog.setMessage(context.getString(R.string.sum_dict_modify));
    dialog.getWindow().getAttributes().type = SettingManager.ALERT_WINDOW_TYPE;
    // With FLAG_NOT_FOCUSABLE unset, this flag makes the dialog window behave as if it needs no
    // input method.
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
        new ModifyDictDialogListener(this));
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
        new CancelDialogListener(this));
    dialog.show();
  }  
  
  private void showNewSoftwareDialog(String updateTips) {
    writeLog("[[showNewSoftwareProcessDialog]]");
    AlertDialog dialog = SettingManager.getInstance(context).createAlertDialog();
    dialog.setTitle(R.string.title_update_software);
    // Falls back to the default new-software message when the broadcast carried no tips.
    if (updateTips != null) {
      dialog.setMessage(updateTips);      
    } else {
      dialog.setMessage(context.getString(R.string.msg_newsw_available));
    }
    dialog.setButton(DialogInterface.BUTTON_POSITIVE,
        context.getString(R.string.ok),
        new UpgradeConfirmClickListener(this));
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
        context.getString(R.string.cancel),
        new CancelUpgradeNotifyClickListener(this));
    dialog.show();
  }  
  
  /**
   * Updates the find-new-software notification only when the service reports neither a type-13 nor
   * a type-5 request, that is, when indexOfType returns -1 for both.
   */
  private void refreshNewSoftwareNotify() {
    int index1 = BackgroundService.getInstance(context).indexOfType(13);
    int index2 = BackgroundService.getInstance(context).indexOfType(5);
    if ((index1 == -1) && (index2 == -1)) {
      NotificationStatus.updateFindNewSoftwareNotify(this.context, "");
    }
  }  
}
