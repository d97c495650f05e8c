/*
 * Builds and runs the input method's settings screen. On creation it prepares the shared
 * SettingManager, inflates the preference tree and stores its rows in fields. It then attaches
 * change and click listeners, including a handwriting list that merges built-in entries with
 * installed plugins, and adds a keymap list only when a hardware keyboard exists. Row clicks go
 * through onPreferenceTreeClick to handleItemClick, which runs a dictionary upload, download or PC
 * merge at once. When the user is not logged in, it instead stores the wanted action in actionType
 * and opens the login screen for a result. onActivityResult clears that action after a failed
 * login, and onResume replays whatever is left before setting it back to zero, while static
 * accessors let the helper listener and handler classes read and write this activity's private
 * fields.
 */
package com.evrovan.inputmethod.mi;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.plugin.PluginManager;
import com.sohu.inputmethod.settings.CommonUseSymbols;
import com.sohu.inputmethod.settings.ContactsDictionary;
import com.sohu.inputmethod.settings.LoginActivity;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.UpgradeDictDialog;
import com.sohu.inputmethod.settings.UsrDictionary;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.inputmethod.settings.ui.GestureReleasePreference;
import com.sohu.inputmethod.settings.ui.ImagePreference;
import com.sohu.inputmethod.settings.ui.RadioGroupPreference;
import com.sohu.inputmethod.settings.ui.VolumeBarPreference;
import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.inputmethod.ui.KeyboardManager;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import unnamed.SettingsMessageHandler;
import unnamed.StatisticsPreferenceClickListener;
import unnamed.ListPreferenceChangeListener;
import unnamed.IntListPreferenceChangeListener;
import unnamed.SettingsListValueChangeListener;
import unnamed.IntPreferenceChangeListener;
import unnamed.GesturePreferenceChangeListener;
import unnamed.TogglePreferenceChangeListener;
import unnamed.EnglishWordsPreferenceChangeListener;
import unnamed.FirstPreferenceClickListener;
import unnamed.SecondPreferenceClickListener;
import unnamed.ThirdPreferenceClickListener;
import unnamed.EmptyMessageHandler;
import unnamed.ForceCloseHandler;
import unnamed.DictDownloader;
import unnamed.DictUploader;
import unnamed.PcMergeDialog;
import unnamed.SoftwareUpdater;

/**
 * Rows are kept in fields so that the reset, summary and enable/disable helpers can change them
 * after initPreferences has run; each field stays null until the lookup that assigns it.
 */
public class SogouIMESettings extends BasePreferenceActivity
{
    /**
     * Set true once onCreate has built the preferences and before the dictionaries and first-run
     * work are handled.
     */
    private boolean initialized;
    /**
     * Dialog shown by a helper class, stored through setDialog and read back with getDialog;
     * onUserLeaveHint dismisses it if it is still showing.
     */
    private AlertDialog alertDialog; 
    private ContactsDictionary contactsDictionary;
    private UsrDictionary usrDictionary;
    /**
     * Pending action code that onResume replays: 4 upload, 5 download, 6 PC merge, 7 message 3, 8
     * message 2, 9 message 4; 0 means nothing is pending. Every onResume clears it to 0, and so
     * does onActivityResult when the result is not RESULT_OK.
     */
    private int actionType; 
    private CheckBoxPreference cnPredictionPreference;
    private CheckBoxPreference spaceAssociationPreference;
    private CheckBoxPreference qwertyCorrectPreference;
    private CheckBoxPreference soundPreference;
    private UpgradeDictDialog upgradeDictDialog;
    private EmptyMessageHandler initHandler;
    private PreferenceScreen dictUpgradeScreen;
    private PreferenceScreen dictBackupScreen;
    private PreferenceScreen cloudSyncScreen;
    private PreferenceScreen pcMergeScreen;
    private PreferenceScreen registerScreen;
    private PreferenceScreen logoutScreen;
    private PreferenceScreen settingsResetScreen;
    private PreferenceScreen themeSettingScreen;
    private ImagePreference themePreviewPreference;
    private CheckBoxPreference uploadCheckBox;
    private CheckBoxPreference contactsAutoSyncPreference;
    private CheckBoxPreference phoneInputPreference;
    private VolumeBarPreference textSizeBar;
    private CheckBoxPreference spareCheckBox;
    private PreferenceScreen contactsSyncScreen;
    private PreferenceScreen contactsClearScreen;
    private PreferenceScreen dictClearScreen;
    private PreferenceScreen fuzzySettingsScreen;
    private Preference gestureListScreen;
    private ListPreference keymapListPreference;
    private ListPreference popupPreviewPreference;
    private ListPreference gestureSelectedPreference;
    private VolumeBarPreference strokeWidthBar;
    private GestureReleasePreference gestureReleasePreference;
    private ListPreference gestureColorPreference;
    private Preference lastClickedPreference;
    /**
     * Shared settings singleton fetched in onCreate; helper classes reach it through
     * getSettingManager, so it must not be replaced after creation.
     */
    private SettingManager settingManager;
    /**
     * Read and written only through isPrivacyShown and setPrivacyShown; nothing else in this class
     * touches it.
     */
    private boolean pendingFlag = false;
    /**
     * Handler built with this activity at field initialisation. Messages 0, 2, 3 and 4 are posted
     * to it from onPreferenceTreeClick, handleItemClick and onResume, and what each one does is
     * decided by the handler class.
     */
    private Handler messageHandler = new SettingsMessageHandler(this);

    // accessors used by the helper classes of the settings screen
    public static int setDialogType(SogouIMESettings settings, int type)
    {
        // Lets a helper store the action code that the next onResume replays. The argument is
        // returned unchanged, so a caller can store and use it in one expression.
        settings.actionType = type;
        return type;
    }

    public static AlertDialog setDialog(SogouIMESettings settings, AlertDialog dialog)
    {
        // Stores the dialog that onUserLeaveHint dismisses and getDialog returns; the argument is
        // returned unchanged.
        settings.alertDialog = dialog;
        return dialog;
    }

    public static SettingManager getSettingManager(SogouIMESettings settings)
    {
        return settings.settingManager;
    }

    public static void log(String msg)
    {
        // Forwards to logMessage, so calls made through here produce no output either.
        logMessage(msg);
    }

    public static boolean setPrivacyShown(SogouIMESettings settings, boolean flag)
    {
        settings.pendingFlag = flag;
        return flag;
    }

    public static ImagePreference getThemePreviewPreference(SogouIMESettings settings)
    {
        return settings.themePreviewPreference;
    }

    public static void setGestureEnabled(SogouIMESettings settings, boolean enabled)
    {
        // Lets a listener enable or disable the gesture color, stroke width and release time rows
        // together through one call.
        settings.setGestureItemsEnabled(enabled);
    }

    public static void refreshUploadTimeSummary(SogouIMESettings settings)
    {
        // Refreshes the backup summary and also reschedules or cancels the sync alarm, because
        // updateUploadTimeSummary ends by calling scheduleSyncAlarm.
        settings.updateUploadTimeSummary();
    }

    public static CheckBoxPreference getUploadCheckBox(SogouIMESettings settings)
    {
        return settings.uploadCheckBox;
    }

    public static AlertDialog getDialog(SogouIMESettings settings)
    {
        return settings.alertDialog;
    }

    public static void resetSettings(SogouIMESettings settings)
    {
        // Runs the full reset, which writes defaults to shared preferences, may switch the theme
        // and may untick automatic backup.
        settings.resetToDefaults();
    }

    public static CheckBoxPreference getSpareCheckBox(SogouIMESettings settings)
    {
        return settings.spareCheckBox;
    }

    public static boolean isPrivacyShown(SogouIMESettings settings)
    {
        return settings.pendingFlag;
    }

    public static UsrDictionary getUsrDictionary(SogouIMESettings settings)
    {
        return settings.usrDictionary;
    }

    public static GestureReleasePreference getGestureReleasePreference(SogouIMESettings settings)
    {
        return settings.gestureReleasePreference;
    }

    public static ListPreference getGesturePreference(SogouIMESettings settings)
    {
        return settings.gestureSelectedPreference;
    }

    public static ContactsDictionary getContactsDictionary(SogouIMESettings settings)
    {
        return settings.contactsDictionary;
    }

    public static CheckBoxPreference getCnPredictionPreference(SogouIMESettings settings)
    {
        return settings.cnPredictionPreference;
    }

    public static CheckBoxPreference getSpaceAssociationPreference(SogouIMESettings settings)
    {
        return settings.spaceAssociationPreference;
    }

    public static CheckBoxPreference getQwertyCorrectPreference(SogouIMESettings settings)
    {
        return settings.qwertyCorrectPreference;
    }

    public static CheckBoxPreference getSoundPreference(SogouIMESettings settings)
    {
        return settings.soundPreference;
    }

    /**
     * The body is empty, so every logMessage call in this class does no work beyond building its
     * argument string.
     */
    private static void logMessage(String msg)
    {
    }

    @Override
    protected void onActivityResult(final int paramInt1, final int paramInt2, final Intent paramIntent)
    {
        logMessage("onActivityResult, requestCode = " + paramInt1 + ", resultCode = " + paramInt2);
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        // A result other than RESULT_OK, such as a cancelled login, drops the pending action.
        // Android calls onResume after this method when the activity returns, so that replay finds
        // 0; on success actionType is kept and onResume performs the action.
        if (paramInt2 != RESULT_OK)
            this.actionType = 0;
    }

    @Override
    protected void onCreate(Bundle paramBundle)
    {
        // The theme is applied before super.onCreate so that the views created from here on use
        // it.
        setTheme(101515285);   
        super.onCreate(paramBundle);
        // This replaces the default handler for uncaught exceptions in every thread of the
        // process, not only in this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ForceCloseHandler(this));
        logMessage("oncreate");

        // Environment is initialised before initPreferences, which reads Environment.deviceMode to
        // grey out rows.
        Environment.initInstance(getApplicationContext());
        logMessage("from notification");
        ((NotificationManager)getSystemService("notification")).cancel(R.string.pref_notif_auto_upgrade);

        // The settings are initialised, checked against their stored version, upgraded when
        // isUpgraded reports so, and filled with defaults. All of this happens before
        // initPreferences, so the rows read upgraded and defaulted values.
        settingManager = SettingManager.getInstance(getApplicationContext());
        settingManager.initSettings();
        settingManager.checkSettingsVersion();
        if(settingManager.isUpgraded()){
            settingManager.upgradeSettings();
        }

        settingManager.loadDefaultSettings();
        initPreferences();
        initialized = true;
        actionType = 0;
        contactsDictionary = ContactsDictionary.getInstance(getApplicationContext());
        usrDictionary = UsrDictionary.getInstance(getApplicationContext());
        // This block runs only on the first launch. loadKeymapSettings is called while isFirstRun
        // is still true, so it stores the default keymap file; only afterwards is
        // setFirstRun(false) written. Swapping these steps would leave no saved default keymap for
        // resetToDefaults to read.
        if (settingManager.isFirstRun())
        {
            // keymapListPreference exists only if addHardKeyboardSettings created it at the end of
            // initPreferences. Both methods test the same keyboard condition, so the row is
            // skipped when it is absent.
            loadKeymapSettings();
            settingManager.scheduleHotDictTips();
            settingManager.setStatisticsDayAlarm();
            settingManager.setFirstRun(false);
            if (!settingManager.isSetupDone())
                settingManager.setSetupDone(true);
        }
    }
    /**
     * Inflates R.xml.prefs and binds its rows to fields. Each cast assumes the key exists in that
     * XML with the matching type, and the later calls on those fields assume the lookups returned
     * rows.
     */
    private void initPreferences()
    {
        logMessage("init preference view for the sogou settings");
        addPreferencesFromResource(R.xml.prefs);


        // Each row is found by a key string from resources, so renaming a key in the resources and
        // in the XML must be done together.
        upgradeDictDialog = (UpgradeDictDialog)findPreference(getResources().getString(R.string.pref_upgrade_dict));
        cloudSyncScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_software_update));

        registerScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_key_register));
        logoutScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_key_logout));
        themePreviewPreference = (ImagePreference)findPreference(getResources().getString(R.string.pref_account));
        uploadCheckBox = (CheckBoxPreference)findPreference(getResources().getString(R.string.pref_sync_dict));
        dictUpgradeScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_dict_upload));
        dictBackupScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_dict_download));
        pcMergeScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_pc_merge));
        spareCheckBox = (CheckBoxPreference)findPreference(getResources().getString(R.string.pref_user_experience));

        textSizeBar = (VolumeBarPreference)findPreference(getResources().getString(R.string.pref_text_size));
        popupPreviewPreference = (ListPreference)findPreference(getResources().getString(R.string.pref_show_popup_preview_set));
        // The summary starts as the label of the currently stored value.
        popupPreviewPreference.setSummary(popupPreviewPreference.getEntry());
        popupPreviewPreference.setOnPreferenceChangeListener(new IntListPreferenceChangeListener(this));
        // In device mode, the popup preview and text size rows are greyed out and cannot be used;
        // resetToDefaults also picks a different preview value for this mode.
        if (Environment.deviceMode) {
            popupPreviewPreference.setEnabled(false);
            popupPreviewPreference.setShouldDisableView(true);
            textSizeBar.setEnabled(false);
            textSizeBar.setShouldDisableView(true);
        }


        contactsSyncScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_dict_contacts_sync));
        contactsClearScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_dict_contacts_clear));
    

        dictClearScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_dict_clear));
    
        gestureListScreen = findPreference(getResources().getString(R.string.pref_gesture_list_activity));

        settingsResetScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_settings_reset));


        gestureColorPreference = (ListPreference)findPreference(getResources().getString(R.string.pref_gesture_color));
        gestureColorPreference.setSummary(gestureColorPreference.getEntry());
        gestureColorPreference.setOnPreferenceChangeListener(new SettingsListValueChangeListener(this));
        strokeWidthBar = (VolumeBarPreference)findPreference(getResources().getString(R.string.pref_hw_stroke_width));
        gestureReleasePreference = (GestureReleasePreference)findPreference(getResources().getString(R.string.pref_gesture_release_time));
        gestureReleasePreference.setSeekValue(Long.decode(gestureColorPreference.getValue()).intValue());
        strokeWidthBar.setOnPreferenceChangeListener(new IntPreferenceChangeListener(this));


        themeSettingScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_theme_setting));


        fuzzySettingsScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.pref_fuzzy_settings));
        

        // This call must follow the lookups of the gesture color, stroke width and release rows
        // above, because it calls setEnabled on all three. Their state is set again below once the
        // handwriting choice is known.
        setGestureItemsEnabled(true);


        gestureSelectedPreference = (ListPreference)findPreference(getResources().getString(R.string.pref_gesture_selected));
        // The handwriting list is built only if the XML contains that row.
        if (gestureSelectedPreference != null) {
            // The plugins are rescanned each time the screen is built, before they are queried by
            // type.
            PluginManager.getInstance(getApplicationContext()).scanPlugins();
            HashSet<String> pluginTypes = PluginManager.getInstance(getApplicationContext()).getPackagesByType("SogouStrokePluginListener");
            ArrayList<String> pluginNames = PluginManager.getInstance(getApplicationContext()).getPluginNamesByType("SogouStrokePluginListener");

            // The arrays have room for the plugins plus two built-in entries. For example, with
            // two built-in entries and three plugins they hold five items, with the plugins at
            // indexes 2, 3 and 4.
            int size = pluginNames.size() + 2;
            CharSequence[] hwrTypes = new CharSequence[size];
            CharSequence[] hwrValues = new CharSequence[size];
            String[] srcHwrTypes = getResources().getStringArray(R.array.gesture_list);
            // Built-in entries use the same text for both label and value.
            for (int i = 0; i < srcHwrTypes.length; i++) {
                hwrTypes[i] = srcHwrTypes[i];
                hwrValues[i] = srcHwrTypes[i];
            }

            int index = srcHwrTypes.length;
            // Plugin labels come from the name list and plugin values from the package set. Each
            // is written starting at the index just after the built-in entries.
            for (String hwrName : pluginNames) {
                hwrTypes[index] = hwrName;
            
                index++;
            }
            index = srcHwrTypes.length;
            for (String hwrValue : pluginTypes) {
                hwrValues[index] = hwrValue;
            
                index++;
            }
        
            gestureSelectedPreference.setEntries(hwrTypes);
            gestureSelectedPreference.setEntryValues(hwrValues);
        
            // The stored choice defaults to the first built-in entry. The summary shows the stored
            // value itself, which is the label only for built-in entries.
            String selectedValue = SettingManager.getInstance(getApplicationContext())
                    .getString(R.string.pref_gesture_selected, srcHwrTypes[0]);
                gestureSelectedPreference.setValue(selectedValue);
                gestureSelectedPreference.setSummary(selectedValue);

            // The first built-in entry turns gestures off, the second selects the system gesture,
            // and anything else selects a plugin. The two SettingManager flags are written to
            // match, so at most one of them is enabled.
            if (selectedValue.equals(srcHwrTypes[0])) {
                setGestureItemsEnabled(false);
                SettingManager.getInstance(getApplicationContext()).setSystemGestureEnabled(false);
                SettingManager.getInstance(getApplicationContext()).setPluginGestureEnabled(false);
            } else {
                setGestureItemsEnabled(true);
                if (selectedValue.equals(srcHwrTypes[1])){
                    SettingManager.getInstance(getApplicationContext()).setSystemGestureEnabled(true);
                    SettingManager.getInstance(getApplicationContext()).setPluginGestureEnabled(false);
                }
                else{
                    SettingManager.getInstance(getApplicationContext()).setPluginGestureEnabled(true);
                    SettingManager.getInstance(getApplicationContext()).setSystemGestureEnabled(false);
                }
            }
            gestureSelectedPreference.setOnPreferenceChangeListener(new GesturePreferenceChangeListener(this));
        }


        // sendEmptyMessage only queues message 0, so the handler does not run inside this method.
        initHandler = new EmptyMessageHandler(this);
        initHandler.sendEmptyMessage(0);

        contactsAutoSyncPreference = (CheckBoxPreference)findPreference(getResources().getString(R.string.pref_dict_contacts_autosync));
        contactsAutoSyncPreference.setOnPreferenceChangeListener(new TogglePreferenceChangeListener(this));

        cnPredictionPreference = (CheckBoxPreference) findPreference(getResources().getString(R.string.pref_cn_prediction));
        cnPredictionPreference.setOnPreferenceClickListener(new FirstPreferenceClickListener(this));

        spaceAssociationPreference = (CheckBoxPreference) findPreference(getResources().getString(R.string.pref_space_commit_association));
        spaceAssociationPreference.setOnPreferenceClickListener(new SecondPreferenceClickListener(this));


        qwertyCorrectPreference = (CheckBoxPreference)findPreference(getResources().getString(R.string.pref_qwerty_correct_new));
        qwertyCorrectPreference.setOnPreferenceClickListener(new ThirdPreferenceClickListener(this));


        soundPreference = (CheckBoxPreference)findPreference(getResources().getString(R.string.pref_sound));
        soundPreference.setOnPreferenceClickListener(new StatisticsPreferenceClickListener(this));

        phoneInputPreference = (CheckBoxPreference)findPreference(getResources().getString(R.string.pref_dian_hua));

        // English word input: the English IME type, English (words) when checked, raw letters
        // when not; stored, and given to the running input method, which stores its own on exit.
        CheckBoxPreference englishWords = (CheckBoxPreference)findPreference(getResources().getString(R.string.pref_en_ime_type));
        englishWords.setChecked(settingManager.getInt(R.string.pref_en_ime_type, IMEInterface.IME_TYPE_RAW) == IMEInterface.IME_TYPE_ENGLISH);
        // Changes go to a listener, which stores the new type and passes it to the running input
        // method.
        englishWords.setOnPreferenceChangeListener(new EnglishWordsPreferenceChangeListener(this));


        // The hardware keymap row is added last; loadKeymapSettings, called from onCreate and
        // onResume, depends on the row created here.
        addHardKeyboardSettings();
    }
    private void loadKeymapSettings()
    {
        if (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS)
        {
            // loadKeymapList fills the first list with labels and the second with values, and
            // returns the value to select.
            List<String> strings1 = new ArrayList<String>();
            List<String> strings2 = new ArrayList<String>();
            ArrayList<File> files = new ArrayList<File>();

            String str = settingManager.loadKeymapList(strings1, strings2, files);
    
            // On the first run, the chosen keymap is saved as the default that resetToDefaults
            // restores. Later runs leave that saved default unchanged.
            if (settingManager.isFirstRun())
            {
                SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
                editor.putString(getString(R.string.pref_default_keymap_file), str);
                editor.commit();
            }

            keymapListPreference.setValue(str);
            keymapListPreference.setEntries(strings1.toArray(new String[strings1.size()]));
            keymapListPreference.setEntryValues(strings2.toArray(new String[strings2.size()]));
            // The summary is set after the entries so that getEntry can find the label for the
            // value set above.
            keymapListPreference.setSummary(keymapListPreference.getEntry());
        }
    }

    private void addHardKeyboardSettings()
    {
        if (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS)
        {

            // The category and list are added inside the keyboard settings screen rather than the
            // root. The list's key ties it to the pref_keymap_file setting, which resetToDefaults
            // also writes.
            PreferenceCategory hwkbdCategory = new PreferenceCategory(this);
            hwkbdCategory.setTitle(R.string.title_hkbd_settings);

            keymapListPreference = new ListPreference(this);
            keymapListPreference.setTitle(R.string.title_keymap_setting);
            keymapListPreference.setKey(getString(R.string.pref_keymap_file));
            keymapListPreference.setDialogTitle(R.string.title_keymap_setting);
            keymapListPreference.setOnPreferenceChangeListener(new ListPreferenceChangeListener(this));

            PreferenceScreen keyboardScreen = (PreferenceScreen)getPreferenceScreen().findPreference(getResources().getString(R.string.pref_keyboardSettings_screen));
            keyboardScreen.addPreference(hwkbdCategory);
            keyboardScreen.addPreference(keymapListPreference);
        }
    }

    private void updateFuzzySummary()
    {

        // Reads the default shared preferences. A nonzero fuzzy status shows the on summary, and
        // zero or a missing value shows the off summary.
        fuzzySettingsScreen.setSummary(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(getResources().getString(R.string.pref_fuzzy_status), 0) != 0 ? getResources().getString(R.string.sum_on_fuzzy_settings) : getResources().getString(R.string.sum_off));

        // This also refreshes the contacts row, so onResume updates both through this one call.
        updateContactsSummary();
    }

    private void updateKeyboardRadioGroups()
    {

        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();

        RadioGroupPreference localRadioGroupPreference2_1 = (RadioGroupPreference) findPreference(getResources().getString(R.string.pref_keyboard_portrait_chinese));
        // A missing value counts as "1", which checks the portrait Chinese row; any other value
        // checks the qwerty row. The two rows are always set opposite to each other.
        String s_2_1 = sharedPreferences.getString(getResources().getString(R.string.pref_keyboard_portrait_chinese), "1");
        RadioGroupPreference localRadioGroupPreference2_2 = (RadioGroupPreference) findPreference(getResources().getString(R.string.pref_keyboard_portrait_chinese_qwerty));
        if (s_2_1.equals("1")){
            localRadioGroupPreference2_1.setChecked(true);
            localRadioGroupPreference2_2.setChecked(false);
        } else {
            localRadioGroupPreference2_1.setChecked(false);
            localRadioGroupPreference2_2.setChecked(true);
        }

        RadioGroupPreference rg_kbLand = (RadioGroupPreference)findPreference(getResources().getString(R.string.pref_keyboard_landscape_chinese));
        // Landscape follows the same pattern with default "2": "2" checks the landscape Chinese
        // row, and anything else checks the phone layout row.
        String s_kbLand = sharedPreferences.getString(getResources().getString(R.string.pref_keyboard_landscape_chinese), "2");
        RadioGroupPreference rg_kbLandPhone = (RadioGroupPreference)findPreference(getResources().getString(R.string.pref_keyboard_landscape_chinese_phone));
        if (s_kbLand.equals("2")) {
            rg_kbLand.setChecked(true);
            rg_kbLandPhone.setChecked(false);

        } else {
            rg_kbLand.setChecked(false);
            rg_kbLandPhone.setChecked(true);
        }
    }
    private void scheduleSyncAlarm()
    {
        SettingManager sm = SettingManager.getInstance(getApplicationContext());
        if (sm.isAutoSyncEnabled())
        {
            logMessage("setting  the sync time step");
            // The alarm gets 24 times the interval in days; for example, an interval of 3 days
            // passes 72. The stored enabled flag follows the same branch.
            sm.setSyncAlarm(24 * sm.getSyncIntervalDays());
            sm.setSyncAlarmEnabled(true);
        }

        else
        {
            logMessage("cancel sync alarm");
            sm.cancelSyncAlarm();
            sm.setSyncAlarmEnabled(false);
        }
    }

    private void updateContactsSummary()
    {
        SettingManager manager = SettingManager.getInstance(getApplicationContext());
        int contactCount = manager.getContactsImportedCount();
        // For example, 12 imported contacts give the import time, the first message, 12 and the
        // second message, joined by spaces. A count of zero or less falls back to the plain
        // description.
        if (contactCount > 0)
        {
            String lastSyncTime = manager.getContactsImportTime();
            contactsAutoSyncPreference.setSummary(lastSyncTime + " " + getString(R.string.msg_dict_contacts_imported1) 
                    + " " + contactCount + " " + getString(R.string.msg_dict_contacts_imported2));
        }
        else
        {
            contactsAutoSyncPreference.setSummary(getString(R.string.sum_dict_contacts_autosync));
        }
    }

    private void updateUploadTimeSummary()
    {

        SettingManager sm = SettingManager.getInstance(getApplicationContext());
        long latestTime = sm.getLastBackupTime();
        // A backup time of zero or less means none has been recorded, so only the label is shown.
        // Otherwise the label is followed by the date in year-month-day and hour:minute form, with
        // hh giving a 12-hour clock.
        if (latestTime > 0)
        {
            Date date = new Date(latestTime);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
            uploadCheckBox.setSummary(getString(R.string.sum_latest_upload_time) + sdf.format(date));

        }
        else
        {

            uploadCheckBox.setSummary(getString(R.string.sum_latest_upload_time));
        }
        // The changed flag is cleared after the summary is redrawn, and the alarm is then matched
        // to the current auto-sync setting.
        sm.setUploadTimeChanged(false);
        scheduleSyncAlarm();
    }
    private void resetToDefaults()
    {

        // One editor is used throughout. The first commit writes only the text size; the final
        // commit writes every value put after it.
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();


        VolumeBarPreference fontSizeBar = (VolumeBarPreference)findPreference(getResources().getString(R.string.pref_text_size));
        fontSizeBar.setSeekValue(1);
        editor.putInt(getResources().getString(R.string.pref_text_size), 1);
        editor.commit();


        // Checkbox rows persist their own value when setChecked is called, so they need no put on
        // the editor.
        CheckBoxPreference box_cn = (CheckBoxPreference)findPreference(getResources().getString(R.string.pref_cn_prediction));
        box_cn.setChecked(true);

        CheckBoxPreference box_space = (CheckBoxPreference)findPreference(getResources().getString(R.string.pref_space_commit_association));
        box_space.setChecked(false);


        // The fuzzy status is put on the editor, but the summary is set directly, because the
        // stored value does not change until the final commit.
        editor.putInt(getResources().getString(R.string.pref_fuzzy_status), 0);
        fuzzySettingsScreen.setSummary(getResources().getString(R.string.sum_off));
    
    
        // A device locale whose country is TW checks the cht input radio; any other locale checks
        // the enable-cht radio.
        if ("TW".equalsIgnoreCase(Locale.getDefault().getCountry()))
        {
            RadioGroupPreference radioPref = (RadioGroupPreference)findPreference(getResources().getString(R.string.pref_cht_input));
            radioPref.setChecked(true);
        }
        else
        {
            RadioGroupPreference radioPref = (RadioGroupPreference)findPreference(getResources().getString(R.string.pref_enable_cht));
            radioPref.setChecked(true);
        }


        CheckBoxPreference checkBoxPref = (CheckBoxPreference)findPreference(getResources().getString(R.string.pref_qwerty_correct_new));
        checkBoxPref.setChecked(false);
    
        checkBoxPref = (CheckBoxPreference)findPreference(getResources().getString(R.string.pref_dian_hua));
        checkBoxPref.setChecked(false);
    
        checkBoxPref = (CheckBoxPreference)findPreference(getResources().getString(R.string.pref_hybrid_input));
        checkBoxPref.setChecked(true);

        checkBoxPref = (CheckBoxPreference)findPreference(getResources().getString(R.string.pref_rare_word));
        checkBoxPref.setChecked(true);


        // The user symbol file under the app's files directory is deleted if present, and the
        // symbol singleton is released afterwards.
        File symUserFile = new File(getFilesDir().getAbsolutePath() + "/symuser.xml");
        if (symUserFile.exists())
            symUserFile.delete();
        CommonUseSymbols.getInstance(getApplicationContext()).release();
    
    
        VolumeBarPreference vibrateValue = (VolumeBarPreference)findPreference(getResources().getString(R.string.pref_vibrate_value));
        vibrateValue.setSeekValue(1);
        editor.putInt(getResources().getString(R.string.pref_vibrate_value), 1);
    
        CheckBoxPreference soundPref = (CheckBoxPreference)findPreference(getResources().getString(R.string.pref_sound));
        soundPref.setChecked(false);

        // The preview value is "3" in device mode and "1" otherwise, and the summary is then set
        // to the matching label.
        if (Environment.deviceMode)
            popupPreviewPreference.setValue("3");
        else
            popupPreviewPreference.setValue("1");
        popupPreviewPreference.setSummary(popupPreviewPreference.getEntry());
    
    
        RadioGroupPreference radioPref = (RadioGroupPreference)findPreference(getResources().getString(R.string.pref_keyboard_portrait_chinese));
        radioPref.setChecked(true);
        radioPref = (RadioGroupPreference)findPreference(getResources().getString(R.string.pref_keyboard_landscape_chinese));
        radioPref.setChecked(true);
        // The keymap row exists only with a hardware keyboard. It is restored to the default saved
        // on the first run, or to an empty value if none was saved.
        if (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS)
        {
            String defaultKeymapFile = prefs.getString(getString(R.string.pref_default_keymap_file), "");
            editor.putString(getString(R.string.pref_keymap_file), defaultKeymapFile);
            keymapListPreference.setValue(defaultKeymapFile);
            keymapListPreference.setSummary(keymapListPreference.getEntry());
        }
    
        // Gesture defaults: a fixed color value, a stroke width of 5 in both the row and storage,
        // and release row progress 5 with 500 stored as the release time.
        gestureColorPreference.setValue("0xFF4e4e4e");
        gestureColorPreference.setSummary(gestureColorPreference.getEntry());
        strokeWidthBar.setSeekValue(5);
        editor.putInt(getResources().getString(R.string.pref_hw_stroke_width), 5);
        gestureReleasePreference.setProgress(5);
        editor.putLong(getResources().getString(R.string.pref_gesture_release_time), 500);


        // The theme is reset only when one is in use. It switches to the empty theme name, resets
        // and notifies the keyboard manager, and then clears the stored name.
        String themeName = prefs.getString(getResources().getString(R.string.pref_theme_current_used), "");
        if (!themeName.equals(""))
        {
            UserThemeManager.getInstance().switchTheme("", true);
            KeyboardManager.getInstance(getApplicationContext()).reset(true);
            KeyboardManager.getInstance(getApplicationContext()).notifyChanged();
            editor.putString(getResources().getString(R.string.pref_theme_current_used), "");
        }

        // Backup is unticked only for a logged-in user whose box was ticked.
        // updateUploadTimeSummary then redraws the summary and matches the sync alarm to
        // isAutoSyncEnabled.
        if (settingManager.isLoggedIn())
        {

            if (uploadCheckBox.isChecked())
            {
                uploadCheckBox.setChecked(false);
                themePreviewPreference.showUnsyncedState();


                updateUploadTimeSummary();
            }

        }

        SettingManager.getInstance(this).setConfigChanged(false);
        // Both change flags are set true after reset, even though the changed flag is cleared just
        // above.
        editor.putBoolean(getApplicationContext().getString(R.string.pref_setting_changed), true);
        editor.putBoolean(getApplicationContext().getString(R.string.pref_kbd_setting_change), true);
    
        // This commit writes every value put since the first commit, including both change flags.
        editor.commit();
    }

    /**
     * Requires initPreferences to have found all three rows. It is called with true during setup
     * and later with the result of the handwriting choice.
     */
    private void setGestureItemsEnabled(boolean paramBoolean)
    {
        this.gestureColorPreference.setEnabled(paramBoolean);
        this.strokeWidthBar.setEnabled(paramBoolean);
        this.gestureReleasePreference.setEnabled(paramBoolean);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        logMessage("onDestroy");
    }
    //屏蔽长按的menu键
    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
    {
        // result is returned unchanged only when the menu event is consumed here.
        boolean result = true;
        if (paramInt == KeyEvent.KEYCODE_MENU)
        {
            boolean menuKeyState = false;
            try
            {
                // Reads the private mFlags field of the KeyEvent by reflection and tests bit 0x80;
                // only a menu event with that bit set is consumed.
                Field localField = paramKeyEvent.getClass().getDeclaredField("mFlags");
                localField.setAccessible(true);
                if ((0x80 & localField.getInt(paramKeyEvent)) != 0)
                {
                    menuKeyState = true;
                }
            }
            catch (Exception localException)
            {
                // Any reflection failure also consumes the event, so in that case every menu press
                // is swallowed, not only the flagged ones.
                System.err.println(localException);
                menuKeyState = true;
                
            }
            if (menuKeyState)
            {
        	//menu键不进行任何操作
                return result;
            }
        }
    
        // Every other key, and any menu press without the flag, goes to the default handling.
        result = super.onKeyDown(paramInt, paramKeyEvent);
        return result;
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Every pause marks the settings as changed in the default shared preferences, whether or
        // not anything was edited.
        SharedPreferences.Editor localEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        localEditor.putBoolean(getApplicationContext().getString(R.string.pref_setting_changed), true);
        localEditor.commit();
        logMessage("onPause");
    }
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen paramPreferenceScreen, Preference paramPreference)
    {
        // Screen rows are remembered and passed to handleItemClick, and processing then continues
        // to the superclass call below.
        if ((paramPreference instanceof PreferenceScreen))
        {
            this.lastClickedPreference = paramPreference;
            handleItemClick(paramPreference);
        }
        // Radio rows are matched by their group key; groups other than these four do nothing here.
        if ((paramPreference instanceof RadioGroupPreference))
        {
            RadioGroupPreference localRadioGroupPreference = (RadioGroupPreference)paramPreference;

            if (localRadioGroupPreference.getGroupKey().equals(getResources().getString(R.string.pref_auto_upgrade_frequency)))
            {
                logMessage("frequency: " + localRadioGroupPreference.getEntryValue());
                // The entry value must parse as an integer, or parseInt throws.
                settingManager.setAutoUpgradeFrequency(Integer.parseInt(localRadioGroupPreference.getEntryValue()));
            }
            else if (localRadioGroupPreference.getGroupKey().equals(getResources().getString(R.string.pref_enable_cht)))
            {
                // The user dictionary is saved before the engine singleton is released and
                // re-initialised, so the engine is rebuilt on each click in this group.
                SettingManager.getInstance(getApplicationContext()).setUseCht(false);
                IMEInterface imi = IMEInterface.getInstance(getApplicationContext());
                imi.saveUserDict();
                imi.release(false);
                imi.init();
            }
            else if (localRadioGroupPreference.getGroupKey().equals(getResources().getString(R.string.pref_keyboard_portrait_chinese)))
            {
                SettingManager.getInstance(getApplicationContext()).setPortraitChineseKeyboard(true);
            }
            else if (localRadioGroupPreference.getGroupKey().equals(getResources().getString(R.string.pref_keyboard_landscape_chinese)))
            {
                SettingManager.getInstance(getApplicationContext()).setLandscapeChineseKeyboard(false);
            }
        }
        // Ticking the user experience box asks for consent first; Yes keeps the tick, No clears it.
        if (paramPreference.equals(spareCheckBox) && spareCheckBox.isChecked())
        {
            // actionType 7 is set along with message 3, so if the activity pauses before an
            // answer, onResume posts the message again; the resume after that clears the code.
            actionType = 7;
            messageHandler.sendEmptyMessage(3);
        }
        // Automatic backup ticked or unticked: its alarm set or cancelled, the last backup shown.
        if (paramPreference.equals(uploadCheckBox))
        {
            updateUploadTimeSummary();
        }
        // The superclass result is returned for every row, including the ones handled above.
        return super.onPreferenceTreeClick(paramPreferenceScreen, paramPreference);  
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        logMessage("[[onResume]] mActionDialog = " + actionType);

        // Replays the code left by handleItemClick or the consent path. After a successful login,
        // codes 4, 5 and 6 run the upload, download or merge that required it.
        if (actionType == 4)
        {
            new DictUploader(this, uploadCheckBox).startUpload();
        }
        else if (actionType == 5)
        {
            new DictDownloader(this).startDownload();
        }
        else if (actionType == 6)
        {
            new PcMergeDialog(this).start();
        }
        else if (actionType == 7)
        {
            messageHandler.sendEmptyMessage(3);
        }
        else if (actionType == 8)
        {
            messageHandler.sendEmptyMessage(2);
        }
        else if (actionType == 9)
        {
            messageHandler.sendEmptyMessage(4);
        }
        // The account row follows the login: the account's name and sync state, or logged out.
        messageHandler.sendEmptyMessage(0);
        // Cleared after the replay so that a pending action runs at most once per resume.
        actionType = 0;
        // The phone input row and the fuzzy and contacts summaries are refreshed from storage on
        // each resume, including the return from login.
        phoneInputPreference.setChecked(SettingManager.getInstance(this).isDianHuaEnabled());
        updateFuzzySummary();

        // Rebuilds the keymap list on each resume. onCreate has already cleared the first-run
        // flag, so the saved default keymap is not overwritten.
        loadKeymapSettings();
        updateKeyboardRadioGroups();

        // Counts each resume in the statistics singleton, so returning from the login screen
        // counts as another opening.
        UpgradeDictionary.StatisticsData.getInstance(getApplicationContext()).settingsOpenCount++;
    }

    private void handleItemClick(Preference paramPreference)
    {
        // Rows are matched with equals against the stored fields; a row that matches none of them
        // does nothing.
        if (paramPreference.equals(pcMergeScreen))
        {
            logMessage("+++++ click the pc merge item ++++++");
            UpgradeDictionary.StatisticsData.getInstance(getApplicationContext()).pcMergeClickCount++;
            // Without a login, the action code (6 here, and 4 and 5 below) is stored and the login
            // screen is opened with request code 0. onActivityResult and onResume then decide
            // whether the action runs.
            if (!settingManager.isLoggedIn())
            {
                actionType = 6;
                Intent localIntent = new Intent();
                localIntent.setClass(getApplicationContext(), LoginActivity.class);
                startActivityForResult(localIntent, 0);
            }
            else
            {
                new PcMergeDialog(this).start();
            }
        }
        else if (paramPreference.equals(dictUpgradeScreen))
        {
            UpgradeDictionary.StatisticsData.getInstance(getApplicationContext()).dictUpgradeClickCount++;
            if (!settingManager.isLoggedIn())
            {
                actionType = 4;
                Intent localIntent = new Intent();
                localIntent.setClass(getApplicationContext(), LoginActivity.class);
                startActivityForResult(localIntent, 0);
            }
            else
            {
                // Runs the upload straight away, passing the backup checkbox so the uploader can
                // work with it.
                new DictUploader(this, uploadCheckBox).startUpload();
            }
        }
        else if (paramPreference.equals(dictBackupScreen))
        {
            UpgradeDictionary.StatisticsData.getInstance(getApplicationContext()).dictBackupClickCount++;
            if (!settingManager.isLoggedIn())
            {
                actionType = 5;
                Intent localIntent = new Intent();
                localIntent.setClass(getApplicationContext(), LoginActivity.class);
                startActivityForResult(localIntent, 0);
            }
            else
            {
                new DictDownloader(this).startDownload();
            }
        }
        else if (paramPreference.equals(cloudSyncScreen))
        {
            UpgradeDictionary.StatisticsData.getInstance(getApplicationContext()).cloudSyncClickCount++;
            // Software update runs without any login check; only the click count is recorded
            // first.
            new SoftwareUpdater(this).startUpdate();
        }
        else if (paramPreference.equals(contactsSyncScreen))
        {
            // Reloads the contacts dictionary, marks contacts as synced in the statistics, and
            // redraws the contacts summary with the new count.
            contactsDictionary.reloadDictionary();
            UpgradeDictionary.StatisticsData.getInstance(getApplicationContext()).contactsSynced = true;
            updateContactsSummary();
        }
        else if (paramPreference.equals(contactsClearScreen))
        {
            // Clears the contacts dictionary and marks contacts as not synced in the statistics.
            contactsDictionary.clearUserDictionary();
            UpgradeDictionary.StatisticsData.getInstance(getApplicationContext()).contactsClearClickCount++;
            UpgradeDictionary.StatisticsData.getInstance(getApplicationContext()).contactsSynced=false;
        }
        else if (paramPreference.equals(settingsResetScreen))
        {
            // As with the consent row, the action code mirrors the posted message (8 with 2, 9
            // with 4), so onResume can post it again.
            actionType = 8;
            messageHandler.sendEmptyMessage(2);
            UpgradeDictionary.StatisticsData.getInstance(getApplicationContext()).settingsResetClickCount++;
        }
        else if (paramPreference.equals(dictClearScreen))
        {
            actionType = 9;
            messageHandler.sendEmptyMessage(4);
            UpgradeDictionary.StatisticsData.getInstance(getApplicationContext()).dictClearClickCount++;
        }
    }

    @Override
    public void onUserLeaveHint()
    {
        // When the user leaves the screen, all background service work is cancelled and the stored
        // dialog is dismissed if it is still showing.
        BackgroundService.getInstance(getApplicationContext()).cancelAll();
        if ((alertDialog != null) && (alertDialog.isShowing()))
        {
            alertDialog.dismiss();
        }
    }
}
