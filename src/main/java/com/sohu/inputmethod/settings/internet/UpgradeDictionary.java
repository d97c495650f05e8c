package com.sohu.inputmethod.settings.internet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.SettingManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.HttpClient;

import unnamed.DictUpgradeResult;
import unnamed.DictionaryWordListener;

/**
 * The dictionary upgrade (request type 4): sends the usage statistics, gets the server's new words
 * and learns them into the engine, keeps its hot words and fetches the hot-word page. Its result:
 * 4 words learned, 30 nothing new, 1 the app must be upgraded first, 5 the server refused or could
 * not be reached, 33 it timed out, 32 it is busy (5xx), 37 its answer is no XML. Run in the
 * background, it posts its notice itself.
 */
public class UpgradeDictionary implements Request.WorkProcessInterface {

    /**
     * Told the result of an upgrade, and each word it learns.
     */
    public interface upgradeListener {
        public void onUpgradeFinished(int result);

        public void onUpgradeInfo(DictUpgradeResult info);
    }

    private Context context;
    private InternetConnection connection;
    private Request request;
    private ForegroundWindowListener foregroundListener;
    private upgradeListener listener;
    private boolean inBackground = false;
    private boolean firstWordLearned = false;
    private boolean cancelled = false;
    private int resultCode;
    private ArrayList hotDictList;

    public UpgradeDictionary(Context context) {
        this.context = context;
        connection = new InternetConnection(this.context, Environment.messageTmpXmlPath);
    }

    private int upgrade() {
        firstWordLearned = false;
        hotDictList = null;
        int status = connection.requestDictUpgrade(SettingManager.getInstance(context).getAccountName(),
                StatisticsData.getInstance(context).toString(), new DictionaryWordListener(this));
        if (status != 200) {
            return status == 33 ? 33 : (status >= 500 ? 32 : 5);
        }
        HashMap data = connection.getResponseData();
        if (data == null) {
            return 37;
        }
        if (data.containsKey("updateurl")) {
            return 1;
        }
        if (data.containsKey("error")) {
            return 5;
        }
        hotDictList = connection.getHotWords();
        if (data.containsKey("hotdicturl")) {
            new File(Environment.hotdictDir).mkdirs();
            connection.downloadFile(((String) data.get("hotdicturl")).trim(), Environment.hotdictDir + Environment.hotdictXmlName);
        }
        return firstWordLearned ? 4 : 30;
    }

    /**
     * The notice of a background upgrade: the server's words about it.
     */
    private void showUpgradeNotice() {
        String info = getUpgradeInfo();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification(R.drawable.logo_ok, info, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context, context.getString(R.string.title_upgrade_dict), info, pendingIntent);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setForegroundListener(ForegroundWindowListener listener) {
        foregroundListener = listener;
    }

    public void setUpgradeListener(upgradeListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the upgrade: its request is cancelled and nobody is told any more.
     */
    public void cancel() {
        cancelled = true;
        foregroundListener = null;
        if (request != null) {
            request.addStatus(1);
        }
        connection.abort();
    }

    /** The server's words about the last upgrade (its info), null when there are none. */
    public String getUpgradeInfo() {
        HashMap data = connection.getResponseData();
        if (data != null && data.containsKey("info")) {
            return ((String) data.get("info")).trim();
        }
        return null;
    }

    /** The hot words of the last upgrade. */
    public ArrayList getHotDictList() {
        return hotDictList;
    }

    /** What the result dialog says about the last upgrade. */
    public String getResultMessage() {
        String info = getUpgradeInfo();
        return info != null ? info : context.getString(R.string.title_upgrade_dict);
    }

    public static void log(UpgradeDictionary dictionary, String message) {
    }

    public static Context getContext(UpgradeDictionary dictionary) {
        return dictionary.context;
    }

    public static boolean isFirstWordLearned(UpgradeDictionary dictionary) {
        return dictionary.firstWordLearned;
    }

    public static boolean setFirstWordLearned(UpgradeDictionary dictionary, boolean learned) {
        dictionary.firstWordLearned = learned;
        return learned;
    }

    public static upgradeListener getWordListener(UpgradeDictionary dictionary) {
        return dictionary.listener;
    }

    @Override
    public void attachForegroundListener(ForegroundWindowListener listener) {
        foregroundListener = listener;
    }

    @Override
    public void onStart(HttpClient httpClient, Request request) {
        this.request = request;
        inBackground = request.isReady();
        if (foregroundListener != null && !inBackground) {
            foregroundListener.onRequestStarted();
        }
    }

    @Override
    public void onReady(Request request) {
        if (foregroundListener != null) {
            foregroundListener.onFinish();
        }
        inBackground = true;
    }

    @Override
    public void onResponse(HttpClient httpClient, Request request) {
        if (foregroundListener != null && !inBackground) {
            foregroundListener.onProcessing();
        }
        resultCode = upgrade();
        if (cancelled) {
            return;
        }
        if (inBackground && resultCode == 4) {
            showUpgradeNotice();
        }
        if (listener != null) {
            listener.onUpgradeFinished(resultCode);
        }
        if (foregroundListener != null && !inBackground) {
            foregroundListener.onResult(resultCode);
        }
    }

    @Override
    public void onCancel(Request request) {
        if (foregroundListener != null) {
            foregroundListener.onCancel();
        }
        inBackground = false;
    }

    @Override
    public void onError(HttpClient httpClient, Request request) {
        if (foregroundListener != null && !inBackground) {
            foregroundListener.onError();
        }
    }

    @Override
    public void onSuccess(HttpClient httpClient, Request request) {
        connection.release();
        if (foregroundListener != null && !inBackground) {
            foregroundListener.onFinish();
            foregroundListener = null;
        }
    }

    @Override
    public void onFailure(HttpClient httpClient, Request request) {
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    /**
     * Usage counters shared by the whole app. Callers change the fields directly; save() writes
     * them to the app's files dir, and the first getInstance of a process reads them back.
     */
    public static class StatisticsData implements Serializable {
        private static final long serialVersionUID = 1L;

        private static final String FILE_NAME = "statistics.dat";

        private static StatisticsData instance;

        private transient File file;

        // keyboard and candidates
        public int commitTextCount;
        public int suggestKeyCount;
        public int slideKeyCount;
        public int candidateCommitCount;
        // keys the pinyin handler took, cloud input uploads, user words deleted
        public int inputCount;
        public int autoSpaceEnabled;
        public int pendingRefresh;
        public int qwertyEnglishSuggest;
        public int autoCapActive;
        public int candidatePopupWindow;
        public int keyboardHidden;
        public int viewsRecycled;
        public int cancelAllClicks;
        public int autoCompleteSetting;
        public int predictionLocked;
        public int cloudPredictionOn;
        public int cloudSuggestOn;
        public int cnPredictionOn;
        public int cloudInputFailCount;
        public int voiceWordCount;
        public int voiceResultsAdapter;

        // settings screens
        public int settingsOpenCount;
        public int pcMergeClickCount;
        public int dictUpgradeClickCount;
        public int dictBackupClickCount;
        public int cloudSyncClickCount;
        public int contactsClearClickCount;
        public int settingsResetClickCount;
        public int dictClearClickCount;
        public int helpOpenCount;
        public int guideOpenCount;
        public int backKeyCount;
        public int userLeaveHintCount;
        public int upgradeDictCount;
        public int registerClickCount;
        public int logFeedbackShowCount;
        public int listOptionValue;
        public int keyboardHeight;
        public int vibrateValue;
        public int textSize;
        public boolean fuzzyCodeEnabled;
        public boolean contactsSynced;
        public boolean contactsImported;
        public boolean contactsDictUpdated;
        public boolean experienceImprovementAccepted;
        public boolean wifiPreferenceChecked;
        public boolean gprsPreferenceChecked;
        public boolean toggleEnabled;
        public boolean toggleTurnedOn;
        public boolean firstOptionEnabled;
        public boolean secondOptionEnabled;
        public boolean thirdOptionEnabled;
        public boolean thirdOptionOff;
        public boolean statisticsOptionEnabled;
        public String keyboardView;
        public String installedCellList;

        // themes
        public int localThemeCount;
        public int themePreviewCancelCount;
        public boolean themeWidgetEnabled;
        public String usedThemeName;

        // multimedia
        public int imageCaptureCount;
        public int imagePickCount;
        public int imageResendCount;
        public int imageHideUploadCount;
        public int imageUploadSuccessCount;
        public int imageOriginalSizeCount;
        public int imageMiddleSizeCount;
        public int imageThumbSizeCount;
        public int candidateCount;
        public int quaternaryCandidates;
        public int audioResendCount;
        public int audioStopRecordCount;
        public int audioCancelUploadCount;
        public int audioHideUploadCount;
        public int vibratePattern;
        public int mmsTransferStartCount;
        public int mmsTransferDoneCount;
        public int cG;
        public int cr;
        public int cH;
        public int cw;
        // "a,b|" entries appended per transfer
        public String cz = "";
        public String cA = "";

        // crashes
        public int nullPointerCrashCount;
        public int outOfMemoryCrashCount;

        // day totals, moved to yesterday* when the day ends (AutoUpgradeReceiver)
        public int todayCount;
        public int todaySum;
        public int yesterdayCount;
        public int yesterdaySum;
        public String todayInfo = " ";
        public String todayDetail = " ";
        public String yesterdayInfo = " ";
        public String yesterdayDetail = " ";

        public static synchronized StatisticsData getInstance(Context context) {
            if (instance == null) {
                File file = new File(context.getFilesDir(), FILE_NAME);
                if (file.exists()) {
                    try {
                        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                        try {
                            instance = (StatisticsData) in.readObject();
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // no file yet, or one that cannot be read: start from zero
                if (instance == null) {
                    instance = new StatisticsData();
                }
                instance.file = file;
            }
            return instance;
        }

        public void recordLogFeedbackShow() {
            logFeedbackShowCount++;
        }

        /** The counters as "name=value" lines, as the upgrade request sends them. */
        @Override
        public synchronized String toString() {
            StringBuilder sb = new StringBuilder();
            for (Field field : getClass().getFields()) {
                try {
                    sb.append(field.getName()).append('=').append(field.get(this)).append('\n');
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }

        public synchronized void save() {
            try {
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
                try {
                    out.writeObject(this);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
