/*
 * Keeps the input method's lasting settings in the default SharedPreferences behind typed getters
 * and setters, and schedules the receiver alarms for dictionary backup, upgrades, reminders and
 * the daily statistics rollover. Keys that a settings screen shows are looked up from string
 * resources, so the screen and this store use the same strings. All writes go through one shared
 * editor, so a staged value is stored by the next commit or by the next setter that saves at once,
 * whichever comes first. At start-up the calls run in this order: initSettings, then
 * checkSettingsVersion, then upgradeSettings when isUpgraded is true, then loadDefaultSettings to
 * fill screen values that are not yet set. An alarm is known by the PendingIntent built from its
 * action and request code, so scheduling again replaces it and cancel finds it.
 */
package com.sohu.inputmethod.settings;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.util.INIFile;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.CustomProgressDialog;

/**
 * The app's settings store: one instance per application over the default SharedPreferences.
 * Settings that a settings screen shows are kept under that screen's R.string.pref_* key and in
 * the type its Preference persists (CheckBoxPreference a boolean, ListPreference, EditTextPreference
 * and RadioGroupPreference a String, VolumeBarPreference an int), with the screen's default. The
 * alarm helpers send explicit broadcasts to AutoUpgradeReceiver.
 *
 * Most setters write at once. setFlag, setAccountId, setPassword, setContactsCount and
 * setLastUpgradeRemindTime only stage their value; commit(), or any later write, stores it.
 */
public class SettingManager {

    /**
     * The Android resource namespace, under which compiled preference XML keeps android:key and
     * android:defaultValue; the attribute lookups in loadDefaultSettings find nothing without it.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    // keys that no settings screen shows
    private static final String KEY_SETTINGS_VERSION = "settings_version";
    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_SETUP_DONE = "setup_done";
    private static final String KEY_LOGGED_IN = "account_logged_in";
    private static final String KEY_ACCOUNT_NAME = "account_name";
    private static final String KEY_ACCOUNT_PASSWORD = "account_password";
    private static final String KEY_ACCOUNT_TOKEN = "account_token";
    private static final String KEY_ACCOUNT_SIM = "account_sim_serial";
    private static final String KEY_USER_EXPERIENCE = "user_experience_enabled";
    private static final String KEY_SYNC_INTERVAL_DAYS = "sync_interval_days";
    private static final String KEY_SYNC_ALARM_SET = "sync_alarm_set";
    private static final String KEY_LAST_BACKUP_SIZE = "last_backup_size";
    private static final String KEY_UPLOAD_TIME_CHANGED = "upload_time_changed";
    private static final String KEY_CONTACTS_COUNT = "contacts_imported_count";
    private static final String KEY_CONTACTS_TIME = "contacts_imported_time";
    private static final String KEY_AUTO_UPGRADE = "auto_upgrade_enabled";
    private static final String KEY_LAST_UPGRADE_CHECK = "last_upgrade_check_time";
    private static final String KEY_LAST_UPGRADE_REMIND = "last_upgrade_remind_time";
    private static final String KEY_LAST_UPGRADE = "last_upgrade_time";
    private static final String KEY_LAST_HOTDICT_UPGRADE = "last_hotdict_upgrade_time";
    private static final String KEY_DICT_UPGRADED = "dict_upgraded";
    private static final String KEY_STATISTICS_DAY_START = "statistics_day_start_time";
    private static final String KEY_DOWNLOADED_APK = "downloaded_apk_name";
    private static final String KEY_VOICE_UPLOAD = "voice_upload_enabled";
    private static final String KEY_KEYBOARD_GUIDE = "keyboard_guide_enabled";
    private static final String KEY_PORTRAIT_CN_CLICKED = "portrait_chinese_keyboard";
    private static final String KEY_LANDSCAPE_CN_CLICKED = "landscape_chinese_keyboard";
    private static final String KEY_PORTRAIT_TYPES = "keyboard_portrait_types";
    private static final String KEY_LANDSCAPE_TYPES = "keyboard_landscape_types";
    private static final String KEY_USE_CHT = "use_cht";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_COUNTRY_CHANGED = "country_changed";
    private static final String KEY_SYSTEM_GESTURE = "system_gesture_enabled";
    private static final String KEY_PLUGIN_GESTURE = "plugin_gesture_enabled";
    private static final String KEY_EXTRA_BUTTON = "extra_button_shown";
    private static final String KEY_EXTRA_BUTTON_TIME = "extra_button_show_time";
    private static final String KEY_SPECIAL_BUTTON = "special_button_shown";
    private static final String KEY_SKIP_GUIDE_RESTORE = "skip_guide_restore";
    private static final String KEY_UNZIP_ASSET_THEMES = "need_unzip_asset_themes";
    private static final String KEY_THEME_RECOMMEND_READY = "theme_recommend_ready";
    private static final String KEY_THEME_RECOMMEND_DATE = "theme_recommend_date";
    private static final String KEY_THEME_RECOMMEND_MD5 = "theme_recommend_md5";
    private static final String KEY_THEME_AD_READY = "theme_advertisement_ready";
    private static final String KEY_THEME_AD_DATE = "theme_advertisement_date";
    private static final String KEY_THEME_AD_MD5 = "theme_advertisement_md5";
    private static final String KEY_THEME_WIDGET = "theme_widget_enabled";
    private static final String KEY_LAST_UPDATE_THEME = "last_update_theme_time";
    private static final String KEY_HOTDICT_WEB_URL = "hotdict_web_url";
    private static final String KEY_HOTDICT_NEW = "hotdict_new";
    private static final String KEY_HOTDICT_SHOW_SUCCESS = "hotdict_show_success";
    private static final String KEY_HOTDICT_UPDATE_TIME = "hotdict_update_time";
    private static final String KEY_SHOW_CELL_WELCOME = "show_cell_welcome";
    private static final String KEY_COPY_ASSET_CELLS = "need_copy_asset_cells";
    private static final String KEY_AUTO_DOWNLOAD_BLOCKED = "multimedia_auto_download_blocked";
    private static final String KEY_MULTIMEDIA_FIRST_TIME = "multimedia_first_time";

    /**
     * Given as a class name, so setClassName with the app context makes an explicit broadcast to
     * that receiver inside this package.
     */
    private static final String AUTO_UPGRADE_RECEIVER = "com.sohu.inputmethod.settings.AutoUpgradeReceiver";

    /**
     * Millisecond units for alarm times. HOUR is a long literal, so DAY (86,400,000) and products
     * like days * DAY are computed in long; for example 30 days is 2,592,000,000, which is past
     * Integer.MAX_VALUE.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    // request codes keep the two alarms that carry no action apart
    private static final int REQUEST_AUTO_UPGRADE = 0;
    /**
     * The retry alarm takes 1, so the one-shot retry does not replace the repeating upgrade alarm,
     * which takes 0.
     */
    private static final int REQUEST_AUTO_UPGRADE_RETRY = 1;

    /**
     * The process-wide instance; getInstance replaces it when it is asked for with a different
     * application context.
     */
    private static SettingManager instance;

    /**
     * Always an application context, because getInstance passes only that, so the singleton holds
     * on to no activity.
     */
    private final Context mContext;
    private final SharedPreferences mPrefs;
    /**
     * One editor for the object's whole life. Every setter puts into it, and save() commits all
     * pending edits, including those left by the staging setters.
     */
    private final SharedPreferences.Editor mEditor;
    /**
     * Kept only in memory: false on a new instance until checkSettingsVersion runs, and reset by
     * upgradeSettings.
     */
    private boolean mUpgraded;

    private SettingManager(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mPrefs.edit();
    }

    /**
     * One instance per application context.
     */
    public static synchronized SettingManager getInstance(Context context) {
        // The application context is compared by identity, and normally it is the same object for
        // the life of the process, so the instance is built once.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.mContext != appContext) {
            instance = new SettingManager(appContext);
        }
        return instance;
    }

    /**
     * Turns a string resource into the preference key it names. Screen-shown settings go through
     * this so both sides read the same key.
     */
    private String key(int resId) {
        return mContext.getString(resId);
    }

    /**
     * commit() writes synchronously, so the value is on disk when a setter returns; it also
     * flushes anything staged earlier.
     */
    private void save() {
        mEditor.commit();
    }

    /**
     * Writes what the staging setters put.
     */
    public void commit() {
        save();
    }

    /**
     * Generic accessors keyed by a string resource id; putInt, setBoolean and clearPreference
     * commit at once.
     */
    public int getInt(int keyId, int defaultValue) {
        return mPrefs.getInt(key(keyId), defaultValue);
    }

    public void putInt(int keyId, int value) {
        mEditor.putInt(key(keyId), value);
        save();
    }

    public String getString(int keyId, String defaultValue) {
        return mPrefs.getString(key(keyId), defaultValue);
    }

    public void setBoolean(int keyId, boolean value) {
        mEditor.putBoolean(key(keyId), value);
        save();
    }

    /**
     * After removal, getters return their defaults again, and loadDefaultSettings refills the key
     * on its next run if the screen gives a default.
     */
    public void clearPreference(int keyId) {
        mEditor.remove(key(keyId));
        save();
    }

    // ---- settings screen start-up ----

    private int appVersionCode() {
        try {
            // The installed package's version code, against which the stored settings version is
            // compared.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields 0, which never counts as newer than any stored version.
            return 0;
        }
    }

    /**
     * On the first start of a fresh install, records the version the settings belong to, so that
     * only a later version counts as an upgrade.
     */
    public void initSettings() {
        // Checks with contains rather than a defaulted read, so an existing version, even 0, is
        // never overwritten here.
        if (!mPrefs.contains(KEY_SETTINGS_VERSION)) {
            mEditor.putInt(KEY_SETTINGS_VERSION, appVersionCode());
            save();
        }
    }

    public void checkSettingsVersion() {
        // A missing key reads as 0, so on a fresh install without initSettings first every install
        // would look upgraded. Example: stored 120, installed 125 gives true; stored 125 gives
        // false.
        mUpgraded = mPrefs.getInt(KEY_SETTINGS_VERSION, 0) < appVersionCode();
    }

    public boolean isUpgraded() {
        return mUpgraded;
    }

    /**
     * Moves the stored settings to the installed version.
     */
    public void upgradeSettings() {
        // From now on checkSettingsVersion reports false until a package with a higher version
        // code is installed.
        mEditor.putInt(KEY_SETTINGS_VERSION, appVersionCode());
        save();
        mUpgraded = false;
    }

    /**
     * Stores the android:defaultValue of every preference of the settings screen that has no value
     * yet, so readers and the screen start from the same values. The screen's XML is read, not
     * inflated: its account row can only be built inside the settings activity. Radio groups keep
     * their own defaults.
     */
    public void loadDefaultSettings() {
        // The screen's compiled XML; the loop walks every element, not just the top level.
        XmlResourceParser parser = mContext.getResources().getXml(R.xml.prefs);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // A key written as a string reference (android:key="@string/...") yields its
                // resource id, which getString resolves. A literal key yields 0 and is read as
                // plain text.
                int keyId = parser.getAttributeResourceValue(ANDROID_NS, "key", 0);
                String key = keyId != 0 ? mContext.getString(keyId) : parser.getAttributeValue(ANDROID_NS, "key");
                String value = parser.getAttributeValue(ANDROID_NS, "defaultValue");
                // Elements without both a key and a default, such as categories, are skipped. A
                // key already stored keeps the user's value, so running this at every start
                // changes nothing that was set.
                if (key == null || value == null || mPrefs.contains(key)) {
                    continue;
                }
                // Matching by suffix accepts a tag with or without its package name, as custom
                // preference classes are written in full.
                String tag = parser.getName();
                if (tag.endsWith("CheckBoxPreference")) {
                    mEditor.putBoolean(key, Boolean.parseBoolean(value));
                } else if (tag.endsWith("VolumeBarPreference")) {
                    // The default must parse as a number. Only XML and I/O errors are caught
                    // below, so a NumberFormatException would leave before save and keep these
                    // edits staged.
                    mEditor.putInt(key, Integer.parseInt(value));
                } else if (tag.endsWith("GestureReleasePreference")) {
                    mEditor.putLong(key, Long.parseLong(value));
                } else if (!tag.endsWith("RadioGroupPreference")) {
                    mEditor.putString(key, value);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A read error stops the walk; defaults already put are still committed below.
            e.printStackTrace();
        }
        // One commit stores all defaults found, and any value staged earlier with them.
        save();
    }

    public boolean isFirstRun() {
        // Defaults to true: an absent key means no run has been recorded yet.
        return mPrefs.getBoolean(KEY_FIRST_RUN, true);
    }

    public void setFirstRun(boolean firstRun) {
        mEditor.putBoolean(KEY_FIRST_RUN, firstRun);
        save();
    }

    public boolean isSetupDone() {
        return mPrefs.getBoolean(KEY_SETUP_DONE, false);
    }

    public void setSetupDone(boolean done) {
        mEditor.putBoolean(KEY_SETUP_DONE, done);
        save();
    }

    /**
     * The flag the keyboard checks to reload its settings.
     */
    public void setConfigChanged(boolean changed) {
        // Goes through setBoolean, so it is committed at once.
        setBoolean(R.string.pref_setting_changed, changed);
    }

    // ---- keyboard ----

    /**
     * The portrait Chinese keyboard, as the settings screen's radio group stores it:
     * val_kbd_phone ("1") or val_kbd_qwerty ("2").
     */
    public String getPortraitKeyboard() {
        // loadDefaultSettings does not store radio groups, so until the user picks one, readers
        // get this resource fallback.
        return mPrefs.getString(key(R.string.pref_keyboard_portrait_chinese), key(R.string.val_kbd_phone));
    }

    public void setPortraitKeyboard(String keyboard) {
        mEditor.putString(key(R.string.pref_keyboard_portrait_chinese), keyboard);
        save();
    }

    /**
     * Set when the portrait Chinese keyboard radio group is clicked.
     */
    public void setPortraitChineseKeyboard(boolean value) {
        mEditor.putBoolean(KEY_PORTRAIT_CN_CLICKED, value);
        save();
    }

    /**
     * Set when the landscape Chinese keyboard radio group is clicked.
     */
    public void setLandscapeChineseKeyboard(boolean value) {
        mEditor.putBoolean(KEY_LANDSCAPE_CN_CLICKED, value);
        save();
    }

    /**
     * Example: {2,0,1} becomes "2,0,1", and an empty array becomes "".
     */
    private static String joinTypes(int[] types) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(types[i]);
        }
        return sb.toString();
    }

    /**
     * A missing key leaves the array untouched. Parts beyond the array's length are ignored, and a
     * shorter list leaves the tail as it was: "3,1" read into {0,0,0,0} gives {3,1,0,0}.
     */
    private void readTypes(String key, int[] types) {
        String stored = mPrefs.getString(key, null);
        if (stored == null) {
            return;
        }
        String[] parts = stored.split(",");
        for (int i = 0; i < parts.length && i < types.length; i++) {
            // Parts must be decimal ints, which is all joinTypes writes.
            types[i] = Integer.parseInt(parts[i]);
        }
    }

    /**
     * Fills the per-IME keyboard types saved by saveTypes; slots never saved keep their values.
     */
    public void loadTypes(int[] portraitTypes, int[] landscapeTypes) {
        readTypes(KEY_PORTRAIT_TYPES, portraitTypes);
        readTypes(KEY_LANDSCAPE_TYPES, landscapeTypes);
    }

    /**
     * Both orientations go into one commit, so a reader never sees one updated without the other.
     */
    public void saveTypes(int[] portraitTypes, int[] landscapeTypes) {
        mEditor.putString(KEY_PORTRAIT_TYPES, joinTypes(portraitTypes));
        mEditor.putString(KEY_LANDSCAPE_TYPES, joinTypes(landscapeTypes));
        save();
    }

    /**
     * Stores a keyboard chosen on the keyboard under the key the settings screen and
     * KeyboardTypeSettings use: the Chinese keyboard (IME type 2) under
     * pref_keyboard_{portrait,landscape}_chinese, the English one (IME types 0 and 1) under
     * pref_keyboard_{portrait,landscape}_raw, as a String. Other IME types live in saveTypes only.
     */
    public void saveKeyboardType(boolean landscape, int keyboardType, int imeType) {
        // Example: landscape true, keyboardType 2, imeType 2 stores "2" under
        // pref_keyboard_landscape_chinese. imeType 0 in portrait stores under
        // pref_keyboard_portrait_raw.
        int keyId;
        switch (imeType) {
        case 0:
        case 1:
            keyId = landscape ? R.string.pref_keyboard_landscape_raw : R.string.pref_keyboard_portrait_raw;
            break;
        case 2:
            keyId = landscape ? R.string.pref_keyboard_landscape_chinese : R.string.pref_keyboard_portrait_chinese;
            break;
        default:
            // Returns before save, so an unknown IME type writes nothing, and values staged
            // earlier stay staged.
            return;
        }
        mEditor.putString(key(keyId), String.valueOf(keyboardType));
        save();
    }

    /**
     * Set until the user picked a keyboard on the keyboard-choice guide, which the input method
     * offers while this is set.
     */
    public boolean isKeyboardGuideEnabled() {
        // Defaults to true, so the guide is offered until the setter clears it.
        return mPrefs.getBoolean(KEY_KEYBOARD_GUIDE, true);
    }

    /**
     * Cleared once the user picked a keyboard on the keyboard-choice guide.
     */
    public void setKeyboardGuideEnabled(boolean enabled) {
        mEditor.putBoolean(KEY_KEYBOARD_GUIDE, enabled);
        save();
    }

    /**
     * Adds every keymap (*.ini) of directory: its [Info] NAME (or the default keymap's name) to
     * names, its path to paths, and the paths of keymaps named after this device model
     * (Build.MODEL) to modelPaths. This is unnamed.ThemeIniFilter's rule, written out here so that
     * the settings store does not need ThemeUtils.
     */
    public void loadKeymapList(List<String> names, List<String> paths, List<String> modelPaths, String directory) {
        // list() returns null when the directory is missing or unreadable, and then nothing is
        // added. Entries come in the order the file system gives.
        String[] files = new File(directory).list();
        if (files == null) {
            return;
        }
        for (String file : files) {
            if (file.endsWith(".ini")) {
                // Plain concatenation, so the directory must end with a separator.
                String path = directory + file;
                String name = new INIFile(path).getValue("Info", "NAME");
                if (name == null || name.length() == 0) {
                    // A keymap without a name takes the default keymap's title, so it shows under
                    // the same name as the default entry.
                    name = key(R.string.title_default_hkb_info_name);
                }
                // Case-insensitive, so a keymap named "abc" matches a model "ABC". Such a path
                // goes to modelPaths and is also listed normally.
                if (Build.MODEL.equalsIgnoreCase(name)) {
                    modelPaths.add(path);
                }
                // names and paths each get one entry per keymap, so their indexes stay aligned.
                names.add(name);
                paths.add(path);
            }
        }
    }

    /**
     * The keymap list of the settings screen: the keymaps of /sdcard/sogou/keymap/ and
     * files/keymap/, as the guide lists them, then the default entry with an empty path. Files of
     * keymaps named after this device go to modelFiles. Returns the stored keymap, or else the
     * first one for this device, or else "" (the default entry).
     */
    public String loadKeymapList(List<String> names, List<String> paths, ArrayList<File> modelFiles) {
        List<String> modelPaths = new ArrayList<String>();
        // The SD-card directory is read first, so its keymaps come first in the list and in
        // modelPaths.
        loadKeymapList(names, paths, modelPaths, "/sdcard/sogou/keymap/");
        loadKeymapList(names, paths, modelPaths, Environment.keymapDirPath);
        // The default entry is appended after all files; its empty path is the value that stands
        // for it.
        names.add(key(R.string.title_default_hkb_info_name));
        paths.add("");
        for (String path : modelPaths) {
            modelFiles.add(new File(path));
        }
        // A stored choice wins even when it is "" (the default entry) or names a file no longer
        // listed.
        String stored = mPrefs.getString(key(R.string.pref_keymap_file), null);
        if (stored != null) {
            return stored;
        }
        // Example: nothing stored and modelPaths ["/x/a.ini", "/y/b.ini"] returns "/x/a.ini"; with
        // no model keymaps it returns "".
        return modelPaths.isEmpty() ? "" : modelPaths.get(0);
    }

    public boolean isDianHuaEnabled() {
        return mPrefs.getBoolean(key(R.string.pref_dian_hua), false);
    }

    public void setDianHuaEnabled(boolean enabled) {
        mEditor.putBoolean(key(R.string.pref_dian_hua), enabled);
        save();
    }

    /**
     * Set when the simplified/traditional radio group is clicked.
     */
    public void setUseCht(boolean useCht) {
        mEditor.putBoolean(KEY_USE_CHT, useCht);
        save();
    }

    /**
     * True while the simplified radio ("0" under pref_enable_cht) is the chosen one.
     */
    public boolean isSimplifiedChinese() {
        // A missing key reads as "0", so this is true until the user picks otherwise; any other
        // stored value gives false.
        return "0".equals(mPrefs.getString(key(R.string.pref_enable_cht), "0"));
    }

    public void setCountry(String country) {
        mEditor.putString(KEY_COUNTRY, country);
        save();
    }

    public void setCountryChanged(boolean changed) {
        mEditor.putBoolean(KEY_COUNTRY_CHANGED, changed);
        save();
    }

    public void setSystemGestureEnabled(boolean enabled) {
        mEditor.putBoolean(KEY_SYSTEM_GESTURE, enabled);
        save();
    }

    /**
     * The system gestures (the gesture list's gestures drawn over the keyboard) are on.
     */
    public boolean isSystemGestureEnabled() {
        return mPrefs.getBoolean(KEY_SYSTEM_GESTURE, false);
    }

    public void setPluginGestureEnabled(boolean enabled) {
        mEditor.putBoolean(KEY_PLUGIN_GESTURE, enabled);
        save();
    }

    /**
     * The item picked in the keyboard's cloud-input dialog, stored as the cloud input state.
     */
    public void setSelectedItem(String item) {
        mEditor.putString(key(R.string.pref_cloudinput_state_set), item);
        save();
    }

    public boolean isExtraButtonShown() {
        return mPrefs.getBoolean(KEY_EXTRA_BUTTON, false);
    }

    /**
     * Showing the button also records when, as a decimal millisecond string.
     */
    public void setExtraButtonShown(boolean shown) {
        mEditor.putBoolean(KEY_EXTRA_BUTTON, shown);
        if (shown) {
            // Hiding the button keeps the earlier timestamp; only showing it refreshes the time.
            mEditor.putString(KEY_EXTRA_BUTTON_TIME, Long.toString(System.currentTimeMillis()));
        }
        save();
    }

    public String getExtraButtonShowTime() {
        // "0" before the button was ever shown, in the same decimal format as stored times.
        return mPrefs.getString(KEY_EXTRA_BUTTON_TIME, "0");
    }

    public boolean isSpecialButtonShown() {
        return mPrefs.getBoolean(KEY_SPECIAL_BUTTON, false);
    }

    public boolean isSkipGuideRestore() {
        return mPrefs.getBoolean(KEY_SKIP_GUIDE_RESTORE, false);
    }

    public void setSkipGuideRestore(boolean skip) {
        mEditor.putBoolean(KEY_SKIP_GUIDE_RESTORE, skip);
        save();
    }

    // ---- account ----

    private String currentSimSerial() {
        try {
            // The result can also be null when no SIM is readable, so callers treat null as
            // unknown in both cases.
            return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        } catch (SecurityException e) {
            // newer systems keep the SIM serial from ordinary apps
            return null;
        }
    }

    public boolean isLoggedIn() {
        return mPrefs.getBoolean(KEY_LOGGED_IN, false);
    }

    /**
     * Stages the logged-in flag; logging in also binds the account to the present SIM.
     */
    public void setFlag(boolean loggedIn) {
        // Not committed here; commit() or the next saving setter stores the flag and the SIM
        // binding together.
        mEditor.putBoolean(KEY_LOGGED_IN, loggedIn);
        if (loggedIn) {
            // Editor.putString with null acts as remove, so an unreadable serial leaves the
            // account unbound, and isSimChanged then answers false.
            mEditor.putString(KEY_ACCOUNT_SIM, currentSimSerial());
        }
    }

    public String getAccountName() {
        return mPrefs.getString(KEY_ACCOUNT_NAME, null);
    }

    /**
     * Stages the account name (user name and e-mail domain).
     */
    public void setAccountId(String name) {
        mEditor.putString(KEY_ACCOUNT_NAME, name);
    }

    public String getAccountPassword() {
        return mPrefs.getString(KEY_ACCOUNT_PASSWORD, null);
    }

    /**
     * Stages the account password.
     */
    public void setPassword(String password) {
        mEditor.putString(KEY_ACCOUNT_PASSWORD, password);
    }

    public String getAccountToken() {
        return mPrefs.getString(KEY_ACCOUNT_TOKEN, null);
    }

    /**
     * Drops the login; the account's data stays until clearAccountData.
     */
    public void logout() {
        // Commits at once, unlike setFlag(false), which only stages.
        mEditor.putBoolean(KEY_LOGGED_IN, false);
        save();
    }

    /**
     * Forgets the account: name, password, token, the SIM it was bound to and its dictionary
     * restore URL.
     */
    public void clearAccountData() {
        // The login flag is left as it is here; logout is what clears it.
        mEditor.remove(KEY_ACCOUNT_NAME);
        mEditor.remove(KEY_ACCOUNT_PASSWORD);
        mEditor.remove(KEY_ACCOUNT_TOKEN);
        mEditor.remove(KEY_ACCOUNT_SIM);
        // The restore URL belongs to the account, so it is removed with the account.
        mEditor.remove(key(R.string.pref_dict_download_url));
        save();
    }

    /**
     * After a login, binds the account to the present SIM.
     */
    public void onAccountAdded() {
        // Uses the same null rule as setFlag: an unreadable serial removes the binding.
        mEditor.putString(KEY_ACCOUNT_SIM, currentSimSerial());
        save();
    }

    /**
     * True when the SIM differs from the one the account was bound to; false when either is
     * unknown.
     */
    public boolean isSimChanged() {
        String bound = mPrefs.getString(KEY_ACCOUNT_SIM, null);
        String current = currentSimSerial();
        // Example: bound "A" and present "B" gives true; "A" and "A" gives false; if the present
        // serial cannot be read (null), false.
        return bound != null && current != null && !bound.equals(current);
    }

    /**
     * The SIM change was reported: the present SIM becomes the known one.
     */
    public void markSimChangeNotified() {
        // After this, isSimChanged answers false until the SIM changes again.
        mEditor.putString(KEY_ACCOUNT_SIM, currentSimSerial());
        save();
    }

    /**
     * The URL the server gave for restoring the account's dictionary.
     */
    public String getDictKeyUrl() {
        return mPrefs.getString(key(R.string.pref_dict_download_url), null);
    }

    public void setDictKeyUrl(String url) {
        mEditor.putString(key(R.string.pref_dict_download_url), url);
        save();
    }

    public boolean isUserExperienceEnabled() {
        return mPrefs.getBoolean(KEY_USER_EXPERIENCE, false);
    }

    public void setUserExperienceEnabled(boolean enabled) {
        mEditor.putBoolean(KEY_USER_EXPERIENCE, enabled);
        save();
    }

    /**
     * The contacts auto-sync switch (the settings screen's pref_dict_contacts_autosync box).
     */
    public void setToggleEnabled(boolean enabled) {
        mEditor.putBoolean(key(R.string.pref_dict_contacts_autosync), enabled);
        save();
    }

    // ---- dictionary sync and backup ----

    /**
     * Automatic backup of the user dictionary for the logged-in account.
     */
    public boolean isAutoSyncEnabled() {
        // Stored under the screen's key; defaults to false when the screen never stored it.
        return mPrefs.getBoolean(key(R.string.pref_sync_dict), false);
    }

    public void setAutoSyncEnabled(boolean enabled) {
        mEditor.putBoolean(key(R.string.pref_sync_dict), enabled);
        save();
    }

    public int getSyncIntervalDays() {
        // Defaults to 1 day when nothing is stored under this key.
        return mPrefs.getInt(KEY_SYNC_INTERVAL_DAYS, 1);
    }

    /**
     * Alarms match PendingIntents by component, action and request code, so the same arguments
     * give the same PendingIntent: setting again replaces the alarm and cancel finds it.
     * FLAG_UPDATE_CURRENT keeps that single PendingIntent, and FLAG_IMMUTABLE declares its
     * mutability, which Android 12 requires.
     */
    private PendingIntent receiverIntent(String action, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(mContext, AUTO_UPGRADE_RECEIVER);
        // With no action, the intent carries only the component; the two actionless alarms are
        // then kept apart by request code alone.
        if (action != null) {
            intent.setAction(action);
        }
        return PendingIntent.getBroadcast(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Repeats the automatic dictionary backup ("sogou.action.autosync") every given hours, the
     * first one hours from now.
     */
    public void setSyncAlarm(double hours) {
        // Example: 0.5 hours gives 1,800,000 ms; fractions of a millisecond are dropped by the
        // cast.
        long interval = (long) (hours * HOUR);
        // RTC alarms do not wake the device; one that falls due while the device sleeps is
        // delivered when it next wakes.
        alarmManager().setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval,
                receiverIntent("sogou.action.autosync", 0));
    }

    public void cancelSyncAlarm() {
        // Built with the same action and request code as setSyncAlarm, so it cancels that alarm.
        alarmManager().cancel(receiverIntent("sogou.action.autosync", 0));
    }

    public void setSyncAlarmEnabled(boolean set) {
        mEditor.putBoolean(KEY_SYNC_ALARM_SET, set);
        save();
    }

    /**
     * Time of the last user dictionary backup (upload); cleared on logout and on register.
     */
    public long getLastBackupTime() {
        // Stored as a long under the screen's key; 0 means no backup yet.
        return mPrefs.getLong(key(R.string.pref_user_dict_last_upload), 0);
    }

    public void setLastBackupTime(long time) {
        mEditor.putLong(key(R.string.pref_user_dict_last_upload), time);
        save();
    }

    public int getLastBackupSize() {
        return mPrefs.getInt(KEY_LAST_BACKUP_SIZE, 0);
    }

    public void setLastBackupSize(int size) {
        mEditor.putInt(KEY_LAST_BACKUP_SIZE, size);
        save();
    }

    public void setUploadTimeChanged(boolean changed) {
        mEditor.putBoolean(KEY_UPLOAD_TIME_CHANGED, changed);
        save();
    }

    public int getContactsImportedCount() {
        return mPrefs.getInt(KEY_CONTACTS_COUNT, 0);
    }

    /**
     * When the contacts were last imported, as "yyyy-MM-dd HH:mm".
     */
    public String getContactsImportTime() {
        // Before any import the stored 0 formats as the start of the epoch in the device's time
        // zone, using the default locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(mPrefs.getLong(KEY_CONTACTS_TIME, 0)));
    }

    /**
     * Stages the number of imported contact names and the time of the import.
     */
    public void setContactsCount(int count) {
        mEditor.putInt(KEY_CONTACTS_COUNT, count);
        // Both are staged; the time is the moment of staging, not of the later commit.
        mEditor.putLong(KEY_CONTACTS_TIME, System.currentTimeMillis());
    }

    // ---- dictionary and software upgrade ----

    public boolean isAutoUpgradeEnabled() {
        // Defaults to true when never stored.
        return mPrefs.getBoolean(KEY_AUTO_UPGRADE, true);
    }

    /**
     * Repeats the automatic dictionary upgrade (a broadcast without action) every given days, the
     * first one days from now.
     */
    public void setAutoUpgradeFrequency(int days) {
        // days * DAY is long arithmetic: 3 days gives 259,200,000 ms, the first alarm that long
        // from now.
        long interval = days * DAY;
        alarmManager().setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval,
                receiverIntent(null, REQUEST_AUTO_UPGRADE));
    }

    /**
     * Tries the automatic dictionary upgrade once more, the given hours from now.
     */
    public void setAutoUpgradeRetryAlarm(double hours) {
        // A one-shot alarm; 1.5 hours gives 5,400,000 ms. Calling again moves the pending retry
        // rather than adding another.
        alarmManager().set(AlarmManager.RTC, System.currentTimeMillis() + (long) (hours * HOUR),
                receiverIntent(null, REQUEST_AUTO_UPGRADE_RETRY));
    }

    public long getLastUpgradeCheckTime() {
        return mPrefs.getLong(KEY_LAST_UPGRADE_CHECK, 0);
    }

    public void setLastUpgradeCheckTime(long time) {
        mEditor.putLong(KEY_LAST_UPGRADE_CHECK, time);
        save();
    }

    /**
     * Stages when the user last answered the hot-word reminder.
     */
    public void setLastUpgradeRemindTime(long time) {
        // Stays staged until commit() or the next saving setter.
        mEditor.putLong(KEY_LAST_UPGRADE_REMIND, time);
    }

    public void setLastUpgradeTime(long time) {
        mEditor.putLong(KEY_LAST_UPGRADE, time);
        save();
    }

    public void setLastHotDictUpgradeTime(long time) {
        mEditor.putLong(KEY_LAST_HOTDICT_UPGRADE, time);
        save();
    }

    public void setDictUpgraded(boolean upgraded) {
        mEditor.putBoolean(KEY_DICT_UPGRADED, upgraded);
        save();
    }

    /**
     * The weekly hot-word reminder ("sogou.upgrade.hotdict.tips"), a week from now.
     */
    public void scheduleHotDictTips() {
        // 7 * DAY is 604,800,000 ms. Because the PendingIntent is the same each time, a new call
        // replaces a pending reminder rather than adding one.
        alarmManager().set(AlarmManager.RTC, System.currentTimeMillis() + 7 * DAY,
                receiverIntent("sogou.upgrade.hotdict.tips", 0));
    }

    public void clearOneYearUpgradeTips() {
        // Cancels any alarm set with this action and request code 0, by building an equal
        // PendingIntent.
        alarmManager().cancel(receiverIntent("sogou.action.upgrade.manually.tips.oneyear", 0));
    }

    /**
     * The new-software reminder for a build more than two years old, once a day from tomorrow.
     */
    public void scheduleTwoYearsUpgradeTips() {
        // Calling again replaces the repeating alarm and moves its first run to a day after the
        // call.
        alarmManager().setRepeating(AlarmManager.RTC, System.currentTimeMillis() + DAY, DAY,
                receiverIntent("sogou.action.upgrade.manually.tips.twoyears", 0));
    }

    /**
     * The daily rollover of the usage statistics ("sogou.action.statisticsdata.onedayup"), every
     * day from a day from now.
     */
    public void setStatisticsDayAlarm() {
        // Rescheduling restarts the daily cycle from the call, so the rollover time moves with
        // each call.
        alarmManager().setRepeating(AlarmManager.RTC, System.currentTimeMillis() + DAY, DAY,
                receiverIntent("sogou.action.statisticsdata.onedayup", 0));
    }

    public void setStatisticsDayStartTime(long time) {
        mEditor.putLong(KEY_STATISTICS_DAY_START, time);
        save();
    }

    /**
     * File name of the APK the automatic update downloaded to files/SogouIME.apk; "" for none.
     */
    public String getDownloadedApkName() {
        // "" means no downloaded update is recorded.
        return mPrefs.getString(KEY_DOWNLOADED_APK, "");
    }

    public void setDownloadedApkName(String name) {
        mEditor.putString(KEY_DOWNLOADED_APK, name);
        save();
    }

    /**
     * Forgets which update files/SogouIME.apk holds (a manual update replaced it).
     */
    public void clearUpdateFlag() {
        // Has the same effect as setDownloadedApkName("").
        mEditor.putString(KEY_DOWNLOADED_APK, "");
        save();
    }

    /**
     * Upload of the voice recordings; the server turns it off with "stop".
     */
    public boolean isAutoUploadEnabled() {
        // Defaults to true, so uploads run until they are turned off.
        return mPrefs.getBoolean(KEY_VOICE_UPLOAD, true);
    }

    public void setVoiceUploadEnabled(boolean enabled) {
        mEditor.putBoolean(KEY_VOICE_UPLOAD, enabled);
        save();
    }

    // ---- themes, hot words and cell dictionaries ----

    public boolean needUnzipAssetThemes() {
        // Defaults to true: the bundled themes count as not yet unpacked until the setter clears
        // this.
        return mPrefs.getBoolean(KEY_UNZIP_ASSET_THEMES, true);
    }

    public void setNeedUnzipAssetThemes(boolean need) {
        mEditor.putBoolean(KEY_UNZIP_ASSET_THEMES, need);
        save();
    }

    /**
     * True once the recommended themes and their pictures are downloaded and valid.
     */
    public boolean isRecommendThemeEnabled() {
        return mPrefs.getBoolean(KEY_THEME_RECOMMEND_READY, false);
    }

    public void setThemeRecommendReady(boolean ready) {
        mEditor.putBoolean(KEY_THEME_RECOMMEND_READY, ready);
        save();
    }

    public void setThemeRecommendDate(String date) {
        mEditor.putString(KEY_THEME_RECOMMEND_DATE, date);
        save();
    }

    public String getThemeRecommendMd5() {
        return mPrefs.getString(KEY_THEME_RECOMMEND_MD5, "");
    }

    public void setThemeRecommendMd5(String md5) {
        mEditor.putString(KEY_THEME_RECOMMEND_MD5, md5);
        save();
    }

    /**
     * True once the theme advertisement is downloaded.
     */
    public boolean isThemeAdEnabled() {
        return mPrefs.getBoolean(KEY_THEME_AD_READY, false);
    }

    public void setThemeAdvertisementReady(boolean ready) {
        mEditor.putBoolean(KEY_THEME_AD_READY, ready);
        save();
    }

    public void setThemeAdvertisementDate(String date) {
        mEditor.putString(KEY_THEME_AD_DATE, date);
        save();
    }

    public String getThemeAdvertisementMd5() {
        return mPrefs.getString(KEY_THEME_AD_MD5, "");
    }

    public void setThemeAdvertisementMd5(String md5) {
        mEditor.putString(KEY_THEME_AD_MD5, md5);
        save();
    }

    public void setThemeWidgetEnabled(boolean enabled) {
        mEditor.putBoolean(KEY_THEME_WIDGET, enabled);
        save();
    }

    /**
     * New hot-word content arrived: marks it new until the hot-word page shows it.
     */
    public void prepareHotDictUpdate() {
        // setHotdictNew commits at once.
        setHotdictNew(true);
    }

    public void setLastUpdateThemeTime(String date) {
        mEditor.putString(KEY_LAST_UPDATE_THEME, date);
        save();
    }

    public String getHotdictWebUrl() {
        return mPrefs.getString(KEY_HOTDICT_WEB_URL, null);
    }

    public void setHotdictNew(boolean isNew) {
        mEditor.putBoolean(KEY_HOTDICT_NEW, isNew);
        save();
    }

    public void setHotdictShowSuccess(boolean success) {
        mEditor.putBoolean(KEY_HOTDICT_SHOW_SUCCESS, success);
        save();
    }

    /**
     * When the hot-word page was last refreshed, as a decimal millisecond string; null before.
     */
    public String getHotdictUpdateTime() {
        return mPrefs.getString(KEY_HOTDICT_UPDATE_TIME, null);
    }

    public void setHotdictUpdateTime(String time) {
        mEditor.putString(KEY_HOTDICT_UPDATE_TIME, time);
        save();
    }

    public boolean getShowCellWelcome() {
        // Defaults to true, so the welcome shows until it is turned off.
        return mPrefs.getBoolean(KEY_SHOW_CELL_WELCOME, true);
    }

    public void setShowCellWelcome(boolean show) {
        mEditor.putBoolean(KEY_SHOW_CELL_WELCOME, show);
        save();
    }

    public boolean getNeedCopyAssetCells() {
        // Defaults to true until the bundled cell dictionaries are recorded as copied.
        return mPrefs.getBoolean(KEY_COPY_ASSET_CELLS, true);
    }

    public void setNeedCopyAssetCells(boolean need) {
        mEditor.putBoolean(KEY_COPY_ASSET_CELLS, need);
        save();
    }

    // ---- multimedia messages ----

    public boolean isWifiAutoDownload() {
        // Wi-Fi auto-download is on by default, GPRS (below) off.
        return mPrefs.getBoolean(key(R.string.pref_multimedia_input_allow_wifi), true);
    }

    public boolean isGprsAutoDownload() {
        return mPrefs.getBoolean(key(R.string.pref_multimedia_input_allow_gprs), false);
    }

    /**
     * The type of the network in use (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE...), -1 without
     * one. The transfer statistics record it with the auto-download setting of that network.
     */
    public int getActiveNetworkType() {
        NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is connected, which becomes -1.
        return info != null ? info.getType() : -1;
    }

    /**
     * The GPRS auto-download limit in bytes; the screen takes it in KB. Negative means no limit.
     */
    public long getGprsDownloadLimit() {
        // The stored String is in KB: the default "500" gives 512,000 bytes and "-1" gives -1024.
        // A non-numeric value throws NumberFormatException.
        return Long.parseLong(mPrefs.getString(key(R.string.pref_multimedia_auto_download_limit), "500")) * 1024;
    }

    /**
     * True until the first multimedia message has offered the multimedia settings.
     */
    public boolean isAutoDownloadBlocked() {
        // Defaults to true, so auto-download stays blocked until the setter clears it.
        return mPrefs.getBoolean(KEY_AUTO_DOWNLOAD_BLOCKED, true);
    }

    public void setAutoDownloadBlocked(boolean blocked) {
        mEditor.putBoolean(KEY_AUTO_DOWNLOAD_BLOCKED, blocked);
        save();
    }

    public boolean getMultimediaFirstTime() {
        // Defaults to true until the first multimedia use is recorded.
        return mPrefs.getBoolean(KEY_MULTIMEDIA_FIRST_TIME, true);
    }

    public void setMultimediaFirstTime(boolean firstTime) {
        mEditor.putBoolean(KEY_MULTIMEDIA_FIRST_TIME, firstTime);
        save();
    }

    // ---- dialogs ----

    /** The window type of a dialog shown without an activity; from Android 8 on, the overlay type. */
    public static final int ALERT_WINDOW_TYPE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

    /**
     * A dialog that a receiver or service can show: a system alert window.
     */
    public AlertDialog createAlertDialog() {
        // Built on the application context, which has no activity window, so the window must take
        // the alert type; showing such a window needs the overlay permission.
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        // Set on the window's attributes before show, so the window is added as that type.
        dialog.getWindow().getAttributes().type = ALERT_WINDOW_TYPE;
        // Lets the dialog sit above the soft keyboard without taking the input method's focus from
        // the text field.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dialog;
    }

    public AlertDialog createAlertDialog(Context context) {
        // For callers with an activity: an ordinary dialog with the default window type.
        return new AlertDialog.Builder(context).create();
    }

    public CustomProgressDialog createProgressDialog(Context context) {
        // Returns a new CustomProgressDialog tied to the caller's context.
        return new CustomProgressDialog(context);
    }
}
