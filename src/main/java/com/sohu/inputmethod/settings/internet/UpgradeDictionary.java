package com.sohu.inputmethod.settings.internet;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UpgradeDictionary {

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
