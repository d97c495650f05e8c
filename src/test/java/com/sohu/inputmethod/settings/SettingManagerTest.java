/*
 * Exercises the SettingManager singleton against the app's default shared preferences, checking
 * that what screens and keyboards write is what later readers get. The tests cover multimedia
 * auto-download settings, account logout and clearing, SIM change detection, alarm scheduling seen
 * through ShadowAlarmManager, keyboard type storage, and the keymap file list. Every test uses the
 * context, manager and preferences fetched in setUp.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.multimedia.MultimediaSettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {
    /**
     * One hour in milliseconds, used to check alarm intervals and trigger times.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private Context context;
    private SettingManager settings;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        settings = SettingManager.getInstance(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void whatTheMultimediaScreenStoresIsWhatTheDownloaderReads() {
        String gprsKey = context.getString(R.string.pref_multimedia_input_allow_gprs);
        String limitKey = context.getString(R.string.pref_multimedia_auto_download_limit);
        // Read before the screen opens, so the test can confirm that the defaults the screen
        // stores match what the getters already returned.
        boolean wifi = settings.isWifiAutoDownload();
        boolean gprs = settings.isGprsAutoDownload();
        long limit = settings.getGprsDownloadLimit();

        MultimediaSettingActivity screen = Robolectric.buildActivity(MultimediaSettingActivity.class).setup().get();
        // the screen stored its own defaults, and they are the ones read before
        assertTrue(prefs.contains(gprsKey) && prefs.contains(limitKey));
        assertEquals(wifi, settings.isWifiAutoDownload());
        assertEquals(gprs, settings.isGprsAutoDownload());
        assertEquals(limit, settings.getGprsDownloadLimit());

        // a tap on the GPRS row turns it on and brings up its limit
        screen.getListView().performItemClick(null, 1, 0);
        ((EditTextPreference) screen.findPreference(limitKey)).setText("300");
        assertTrue(settings.isGprsAutoDownload());
        // the screen takes kilobytes, the downloader compares bytes
        assertEquals(300 * 1024L, settings.getGprsDownloadLimit());
    }

    @Test
    public void logoutKeepsTheAccountUntilItsDataIsCleared() {
        // With the flag, account id and password committed together, isLoggedIn is expected to be
        // true; the dict key URL is set after the commit.
        settings.setFlag(true);
        settings.setAccountId("alice@example.com");
        settings.setPassword("secret");
        settings.commit();
        settings.setDictKeyUrl("http://dict.example/key");
        assertTrue(settings.isLoggedIn());

        // logout only ends the logged-in state. The account name survives until clearAccountData,
        // which also drops the password and the dict key URL.
        settings.logout();
        assertFalse(settings.isLoggedIn());
        assertEquals("alice@example.com", settings.getAccountName());

        settings.clearAccountData();
        assertNull(settings.getAccountName());
        assertNull(settings.getAccountPassword());
        assertNull(settings.getDictKeyUrl());
    }

    @Test
    public void anotherSimIsReportedUntilNotified() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimSerialNumber("sim-a");
        // onAccountAdded records the current SIM serial. A later serial that differs reports a
        // change until markSimChangeNotified accepts it.
        settings.onAccountAdded();
        assertFalse(settings.isSimChanged());

        shadowOf(telephony).setSimSerialNumber("sim-b");
        assertTrue(settings.isSimChanged());
        settings.markSimChangeNotified();
        assertFalse(settings.isSimChanged());
    }

    @Test
    public void alarmsReachTheUpgradeReceiverWithTheirIntervals() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // setSyncAlarm takes hours: 48 gives an interval of 48 × 3600000 = 172800000 ms.
        settings.setSyncAlarm(48);
        ShadowAlarmManager.ScheduledAlarm sync = alarms.peekNextScheduledAlarm();
        assertEquals(48 * HOUR, sync.interval);
        // The PendingIntent's saved intent is checked for its action and for its explicit receiver
        // class.
        Intent intent = shadowOf(sync.operation).getSavedIntent();
        assertEquals("sogou.action.autosync", intent.getAction());
        assertEquals("com.sohu.inputmethod.settings.AutoUpgradeReceiver", intent.getComponent().getClassName());
        // Cancelling must remove the only scheduled alarm, so the count of two below covers just
        // the upgrade alarms.
        settings.cancelSyncAlarm();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // the weekly upgrade and its retry an hour later do not replace each other
        long before = System.currentTimeMillis();
        settings.setAutoUpgradeFrequency(7);
        // The retry delay is in hours as a double. A value of 1.0 puts the trigger between before
        // + 1 h and before + 2 h, and as a one-shot alarm its interval is 0. Two scheduled alarms
        // show the retry did not replace the weekly one. peekNextScheduledAlarm returns the alarm
        // due first, which the assertions identify as the retry.
        settings.setAutoUpgradeRetryAlarm(1.0);
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
        assertEquals(0, retry.interval);
        assertTrue(retry.triggerAtTime >= before + HOUR && retry.triggerAtTime < before + 2 * HOUR);
    }

    @Test
    public void keyboardsChosenOnTheKeyboardLandUnderTheSettingsScreenKeys() {
        // The portrait call is expected to store the qwerty value the settings screen uses. The
        // landscape call stores the raw value "1" under pref_keyboard_landscape_raw and writes
        // nothing under pref_keyboard_landscape_chinese; the "2" passed to getString is only the
        // fallback.
        settings.saveKeyboardType(false, 2, 2);
        settings.saveKeyboardType(true, 1, 0);
        assertEquals(context.getString(R.string.val_kbd_qwerty), settings.getPortraitKeyboard());
        assertEquals("1", settings.getString(R.string.pref_keyboard_landscape_raw, "2"));
        assertFalse(prefs.contains(context.getString(R.string.pref_keyboard_landscape_chinese)));

        int[] portrait = new int[3];
        // Landscape starts filled with 9s, so the assertion proves loadTypes overwrote every slot.
        int[] landscape = {9, 9, 9};
        settings.saveTypes(new int[] {1, 2, 1}, new int[] {2, 2, 1});
        settings.loadTypes(portrait, landscape);
        assertArrayEquals(new int[] {1, 2, 1}, portrait);
        assertArrayEquals(new int[] {2, 2, 1}, landscape);
    }

    /**
     * Writes a minimal keymap whose [Info] section holds only NAME; the test gives one file
     * Build.MODEL as its name so it counts as this device's keymap.
     */
    private static File writeKeymap(File dir, String fileName, String name) throws Exception {
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        out.write(("[Info]\nNAME=" + name + "\n").getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void keymapListOffersTheKeymapsAndPicksTheOneForThisDevice() throws Exception {
        File dir = new File(context.getFilesDir(), "keymap");
        dir.mkdirs();
        // The keymap folder is set, with a trailing slash, before loadKeymapList scans it.
        Environment.keymapDirPath = dir.getAbsolutePath() + "/";
        File other = writeKeymap(dir, "other.ini", "Other");
        File mine = writeKeymap(dir, "mine.ini", Build.MODEL);
        // A .txt file with a valid body, which must be left out; only the two .ini files are
        // listed.
        writeKeymap(dir, "notes.txt", "Notes");

        List<String> names = new ArrayList<String>();
        List<String> paths = new ArrayList<String>();
        ArrayList<File> modelFiles = new ArrayList<File>();
        // loadKeymapList fills the three lists and returns the path to select; with no stored
        // choice, that is the file named after Build.MODEL. Three names means two .ini files plus
        // the default entry.
        assertEquals(mine.getPath(), settings.loadKeymapList(names, paths, modelFiles));
        assertEquals(Arrays.asList(mine), modelFiles);
        assertEquals(3, names.size());
        assertTrue(names.contains("Other") && paths.contains(other.getPath()));
        // the default entry comes last, with no file
        assertEquals(context.getString(R.string.title_default_hkb_info_name), names.get(2));
        assertEquals("", paths.get(2));

        // a stored choice wins over the device's keymap
        prefs.edit().putString(context.getString(R.string.pref_keymap_file), other.getPath()).commit();
        // Only the returned path is checked on this second call.
        assertEquals(other.getPath(), settings.loadKeymapList(names, paths, modelFiles));
    }
}
