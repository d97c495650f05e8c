package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.sohu.inputmethod.settings.SettingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SogouIMESettingsTest {

    @After
    public void dropCrashHandler() {
        // The screen installs a process-wide handler that ends the process on any uncaught
        // exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static SogouIMESettings open() {
        SogouIMESettings settings = Robolectric.buildActivity(SogouIMESettings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static Preference find(SogouIMESettings settings, int key) {
        return settings.findPreference(settings.getString(key));
    }

    /** Taps a row of the given screen, as the list would. */
    private static void tap(PreferenceScreen screen, Preference preference) {
        ListAdapter rows = screen.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == preference) {
                screen.onItemClick(null, null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + preference.getKey());
    }

    private static void answerYes() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensAndListsItsEntries() {
        SogouIMESettings settings = open();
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
            assertTrue(settings.getString(key), shown.contains(find(settings, key)));
        }
    }

    @Test
    public void storesSoundOffAndThePortraitQwertyKeyboard() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_sound), true).commit();
        SogouIMESettings settings = open();

        tap(settings.getPreferenceScreen(), find(settings, R.string.pref_sound));
        PreferenceScreen keyboard = (PreferenceScreen) find(settings, R.string.pref_keyboardSettings_screen);
        tap(keyboard, find(settings, R.string.pref_keyboard_portrait_chinese_qwerty));

        assertFalse(prefs.getBoolean(settings.getString(R.string.pref_sound), true));
        assertEquals(settings.getString(R.string.val_kbd_qwerty), SettingManager.getInstance(settings).getPortraitKeyboard());
    }

    @Test
    public void tickingUserExperienceAsksNoUnticksYesKeeps() {
        SogouIMESettings settings = open();
        CheckBoxPreference box = (CheckBoxPreference) find(settings, R.string.pref_user_experience);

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

        tap(settings.getPreferenceScreen(), box);
        answerYes();
        assertTrue(box.isChecked());
        assertTrue(SettingManager.getInstance(settings).isUserExperienceEnabled());
    }

    @Test
    public void resetAsksThenRestoresTheDefaults() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        android.content.Context app = RuntimeEnvironment.getApplication();
        prefs.edit().putBoolean(app.getString(R.string.pref_sound), true)
                .putInt(app.getString(R.string.pref_fuzzy_status), 0x9)
                .putString(app.getString(R.string.pref_keyboard_portrait_chinese), "2").commit();
        SogouIMESettings settings = open();

        tap(settings.getPreferenceScreen(), find(settings, R.string.pref_settings_reset));
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_sound), false));
        answerYes();

        assertFalse(prefs.getBoolean(app.getString(R.string.pref_sound), true));
        assertEquals(0, prefs.getInt(app.getString(R.string.pref_fuzzy_status), -1));
        assertEquals("1", SettingManager.getInstance(app).getPortraitKeyboard());
    }

    @Test
    public void clearUserDictionaryAsksThenRemovesItsFiles() throws Exception {
        SogouIMESettings settings = open();
        File dict = new File(Environment.dictBaseDirPath);
        dict.mkdirs();
        File usr = new File(dict, "sgim_usr.bin");
        File en = new File(dict, "sys_en_usr26.bin");
        usr.createNewFile();
        en.createNewFile();

        tap(settings.getPreferenceScreen(), find(settings, R.string.pref_dict_clear));
        assertTrue(usr.exists());
        answerYes();

        assertFalse(usr.exists());
        assertFalse(en.exists());
    }
}
