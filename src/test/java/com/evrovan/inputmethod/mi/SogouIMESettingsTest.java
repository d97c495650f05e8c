/*
 * Robolectric tests of the settings screen. Each test builds SogouIMESettings and taps rows
 * through a preference screen's root adapter, as the list would. It confirms dialogs through the
 * latest AlertDialog, then checks default SharedPreferences, SettingManager, dictionary files or
 * AlarmManager. Account tests start a StandInServer over a per-test temporary store and point
 * InternetConnection at it through a system property. They log in with real taps on LoginActivity.
 * The After method clears that property and the screen's uncaught-exception handler.
 */
package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.NetWorkSettingInfoManager;
import com.sohu.inputmethod.settings.AccountList;
import com.sohu.inputmethod.settings.LoginActivity;
import com.sohu.inputmethod.settings.SettingManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SogouIMESettingsTest {
    /**
     * Gives each server a fresh store folder, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void dropCrashHandler() {
        // Later tests must not send requests to a server that an earlier test already stopped.
        System.clearProperty(InternetConnection.BASE_URL_KEY);
        // The screen installs a process-wide handler that ends the process on any uncaught
        // exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Idling after setup runs work the screen posted while it was created, before the test
     * inspects rows or preferences.
     */
    private static SogouIMESettings open() {
        SogouIMESettings settings = Robolectric.buildActivity(SogouIMESettings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /**
     * key is a string resource id; the preference is looked up by the resolved string and is null
     * if the screen has no such key.
     */
    private static Preference find(SogouIMESettings settings, int key) {
        return settings.findPreference(settings.getString(key));
    }

    /** Taps a row of the given screen, as the list would. */
    private static void tap(PreferenceScreen screen, Preference preference) {
        // The root adapter holds only this screen's rows. A row on a nested screen must therefore
        // be tapped through that screen, as the keyboard test does.
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                // A null parent and view with id 0 suffice, because the screen picks the row by
                // position. Idling then lets click handlers and dialogs settle.
                screen.onItemClick(null, null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when the preference is not a row of this screen, for example a nested or
        // hidden one.
        throw new AssertionError("no row " + preference.getKey());
    }

    private static void answerYes() {
        // Fails unless a dialog is still showing. The idle after the click lets the positive
        // listener's effects land before the test asserts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensAndListsItsEntries() {
        SogouIMESettings settings = open();
        // These are the top-level list's rows. A key found on a nested screen but not listed here
        // fails the check at the loop below.
        ListAdapter rows = settings.getListView().getAdapter();
        List<Object> shown = new ArrayList<Object>();
        for (int i = 0; i < rows.getCount(); i++) {
            shown.add(rows.getItem(i));
        }
        for (int key : new int[] {R.string.pref_keyboardSettings_screen, R.string.pref_sound,
                R.string.pref_fuzzy_settings, R.string.pref_upgrade_dict, R.string.pref_software_update,
                R.string.pref_account, R.string.pref_sync_dict, R.string.pref_dict_upload,
                R.string.pref_dict_download, R.string.pref_pc_merge, R.string.pref_dict_clear,
                R.string.pref_settings_reset}) {
            // On failure, the message names the missing key's string.
            assertTrue(settings.getString(key), shown.contains(find(settings, key)));
        }
    }

    @Test
    public void storesSoundOffAndThePortraitQwertyKeyboard() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Sound is stored as on first, so the tap must turn it off. The default of true used in
        // the later read makes a missing value fail too.
        prefs.edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_sound), true).commit();
        SogouIMESettings settings = open();

        tap(settings.getPreferenceScreen(), find(settings, R.string.pref_sound));
        PreferenceScreen keyboard = (PreferenceScreen) find(settings, R.string.pref_keyboardSettings_screen);
        // The qwerty choice is a row of the nested keyboard screen, so it is tapped through that
        // screen's adapter.
        tap(keyboard, find(settings, R.string.pref_keyboard_portrait_chinese_qwerty));

        assertFalse(prefs.getBoolean(settings.getString(R.string.pref_sound), true));
        assertEquals(settings.getString(R.string.val_kbd_qwerty), SettingManager.getInstance(settings).getPortraitKeyboard());
    }

    @Test
    public void tickingUserExperienceAsksNoUnticksYesKeeps() {
        SogouIMESettings settings = open();
        CheckBoxPreference box = (CheckBoxPreference) find(settings, R.string.pref_user_experience);

        // Ticking the box asks first. The neutral button shows the privacy text in the same
        // dialog, which must stay open; the negative button leaves the box unticked and the
        // setting off.
        tap(settings.getPreferenceScreen(), box);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString()
                .endsWith(settings.getString(R.string.txt_privacy_user_experience_improvement)));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(box.isChecked());
        assertFalse(SettingManager.getInstance(settings).isUserExperienceEnabled());

        // A second tap with the positive answer ticks the box and enables the setting.
        tap(settings.getPreferenceScreen(), box);
        answerYes();
        assertTrue(box.isChecked());
        assertTrue(SettingManager.getInstance(settings).isUserExperienceEnabled());
    }

    @Test
    public void resetAsksThenRestoresTheDefaults() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Stores non-default values: sound on, fuzzy status 9 and portrait keyboard "2". After the
        // reset, sound must be off, fuzzy status 0 and the portrait keyboard "1".
        prefs.edit().putBoolean(app.getString(R.string.pref_sound), true)
                .putInt(app.getString(R.string.pref_fuzzy_status), 0x9)
                .putString(app.getString(R.string.pref_keyboard_portrait_chinese), "2").commit();
        SogouIMESettings settings = open();

        tap(settings.getPreferenceScreen(), find(settings, R.string.pref_settings_reset));
        // The tap only asks; nothing changes before the answer.
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_sound), false));
        answerYes();

        assertFalse(prefs.getBoolean(app.getString(R.string.pref_sound), true));
        assertEquals(0, prefs.getInt(app.getString(R.string.pref_fuzzy_status), -1));
        assertEquals("1", SettingManager.getInstance(app).getPortraitKeyboard());
    }

    @Test
    public void clearUserDictionaryAsksThenRemovesItsFiles() throws Exception {
        SogouIMESettings settings = open();
        // Uses the dictionary directory from this package's Environment class. Both files must be
        // gone after confirming, not just the main user file.
        File dict = new File(Environment.dictBaseDirPath);
        dict.mkdirs();
        File usr = new File(dict, "sgim_usr.bin");
        File en = new File(dict, "sys_en_usr26.bin");
        usr.createNewFile();
        en.createNewFile();

        tap(settings.getPreferenceScreen(), find(settings, R.string.pref_dict_clear));
        // The file must survive the tap itself, so the removal comes only from the positive
        // answer.
        assertTrue(usr.exists());
        answerYes();

        assertFalse(usr.exists());
        assertFalse(en.exists());
    }

    /** Logs in on the login screen, with taps, as a user the stand-in server has registered. */
    private static void logIn(String account) throws Exception {
        // Registers the account through postRegister, with both fields encrypted by the default
        // key, and expects status 200. It then fills and submits the login form.
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("u", NetWorkSettingInfoManager.encryptByDefaultKey(account));
        fields.put("p", NetWorkSettingInfoManager.encryptByDefaultKey("secret1"));
        assertEquals(200, new InternetConnection(RuntimeEnvironment.getApplication(), null).postRegister(fields));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Polls up to 250 times at 20 ms, about five seconds, since the login runs off the main
        // thread. The login counts as done only once SettingManager reports it.
        for (int i = 0; i < 250 && !login.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(SettingManager.getInstance(login).isLoggedIn());
    }

    private StandInServer startServer() throws Exception {
        // The server reads its data from stubs/server/data and writes to a fresh folder, and its
        // base URL is published through the property InternetConnection reads.
        StandInServer server = StandInServer.start(0, new File("stubs/server/data"), tmp.newFolder("store"));
        System.setProperty(InternetConnection.BASE_URL_KEY, server.getBaseUrl());
        return server;
    }

    @Test
    public void accountRowShowsTheLoginOnReturn() throws Exception {
        StandInServer server = startServer();
        // The controller is kept so the test can stop the screen, change the login elsewhere, and
        // bring the same instance back, which exercises the refresh on return.
        ActivityController<SogouIMESettings> screen = Robolectric.buildActivity(SogouIMESettings.class).setup();
        SogouIMESettings settings = screen.get();
        Preference row = find(settings, R.string.pref_account);
        tap(settings.getPreferenceScreen(), row);
        // While logged out, tapping the account row starts AccountList.
        assertEquals(AccountList.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop();
        logIn("erin@example.com");
        screen.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The later checks read this same view object, so they pass only if the refresh on return
        // updates it in place.
        View shown = row.getView(null, settings.getListView());
        assertEquals("erin@example.com", ((TextView) shown.findViewById(R.id.summary)).getText().toString());
        ImageView sync = (ImageView) shown.findViewById(R.id.image);
        // When logged in, the row shows the account as its summary and the grey sync icon,
        // identified by its resource id.
        assertEquals(R.drawable.sync_grey, shadowOf(sync.getDrawable()).getCreatedFromResId());

        // Log out on the account screen (its second row), then back.
        screen.pause().stop();
        // The logout row sits at position 1 of the account screen and asks for confirmation before
        // logging out.
        AccountList accounts = Robolectric.buildActivity(AccountList.class).setup().get();
        accounts.getPreferenceScreen().onItemClick(null, null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        answerYes();
        screen.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After logout, the summary falls back to the sum_account text and the sync icon is
        // hidden.
        server.stop();
        assertEquals(settings.getString(R.string.sum_account), ((TextView) shown.findViewById(R.id.summary)).getText().toString());
        assertEquals(View.GONE, sync.getVisibility());
    }

    /**
     * True when any scheduled alarm's pending intent carries the auto-sync action. The check
     * ignores the alarm's time and repeat interval.
     */
    private static boolean syncAlarmSet() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("sogou.action.autosync".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tickingAutomaticBackupSetsItsAlarmUntickingCancelsIt() throws Exception {
        StandInServer server = startServer();
        logIn("frank@example.com");
        // The server is stopped before the screen opens, so everything after the login runs with
        // no server.
        server.stop();
        SogouIMESettings settings = open();
        CheckBoxPreference box = (CheckBoxPreference) find(settings, R.string.pref_sync_dict);

        // Ticking the box sets the alarm and shows the sum_latest_upload_time summary. Unticking
        // it must both clear the box and cancel the alarm.
        tap(settings.getPreferenceScreen(), box);
        assertTrue(syncAlarmSet());
        assertEquals(settings.getString(R.string.sum_latest_upload_time), String.valueOf(box.getSummary()));
        tap(settings.getPreferenceScreen(), box);
        assertFalse(box.isChecked());
        assertFalse(syncAlarmSet());
    }
}
