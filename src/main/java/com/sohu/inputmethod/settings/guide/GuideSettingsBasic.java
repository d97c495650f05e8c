/*
 * Guide page for basic settings: vibration, sound, portrait keyboard type, fuzzy pinyin and
 * hardware keymap. onCreate runs a fixed order of steps: find views, open preferences, load
 * settings, build the keymap and keyboard lists, refresh the views, then bind listeners. Clicks
 * and toggles go to separate listener classes, each built with this activity, and the static
 * accessors give them its private fields and preference editor. onCreateDialog builds three
 * dialogs by id: 0 for fuzzy pairs, 1 for hardware keymap and 2 for keyboard type. Fuzzy choices
 * are kept as twelve boolean preferences, and saveFuzzyStatus folds them into one bitmask
 * preference.
 */
package com.sohu.inputmethod.settings.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChoiceListener;
import unnamed.FuzzyAllEnableListener;
import unnamed.FuzzyPinyinChoiceListener;
import unnamed.IndexChoiceListener;
import unnamed.KeymapChoiceListener;
import unnamed.OpenContactListener;
import unnamed.OpenNewFeatureListener;
import unnamed.PortraitKeyboardChoiceListener;
import unnamed.SettingsSaveConfirmListener;
import unnamed.ShowFirstDialogListener;
import unnamed.ShowSecondDialogListener;
import unnamed.SoundToggleListener;
import unnamed.VibrateToggleListener;

/**
 * 引导页面基本设置
 */
public class GuideSettingsBasic extends Activity implements View.OnFocusChangeListener {
    /**
     * Static, so it is shared by every instance of this activity. Entry i holds one fuzzy pair, in
     * the same order as bit i in saveFuzzyStatus and position i in the dialog's checked array.
     */
    private static Boolean fuzzyFlags[] = { false, false, false, false, false, false,
                                            false, false, false, false, false, false };
    private TextView backView;//返回
    private TextView nextView;//跳转下个页面
    private CheckBox vibrateBox;//震动
    private CheckBox soundBox;//声音
    private Button bubbleButton;//气泡
    private Button fuzzyButton;//模糊音
    private Button hardkeyButton;//硬件键盘
    
    /**
     * Parallel with hardkeyFiles: hardkeyNames[i] is the label shown for hardkeyFiles[i]. The last
     * entry is the default keyboard, whose file name is empty.
     */
    private String[] hardkeyNames;
    private String[] hardkeyFiles;
    /**
     * Position in hardkeyNames and hardkeyFiles of the current keymap; it is also the preselected
     * item of dialog 1.
     */
    private int hardkeyIndex;
    private String[] keyboardNames;
    /**
     * 0 means the phone keyboard and 1 means qwerty, matching the order of keyboardNames.
     */
    private int keyboardIndex;
    
    private Boolean vibrateEnabled;
    private Boolean soundEnabled;
    private String keyboardType;
    /**
     * Bitmask of enabled fuzzy pairs as written by saveFuzzyStatus; 0 means none are enabled.
     */
    private int fuzzyStatus;
    private String hardkeyFile;
    private boolean hasHardKeyboard;
    
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    
    private SettingManager settingManager;
    
    private final String tag = "GuideSettings";
    
    /**
     * Each listener is created at field initialization with this activity and is attached to its
     * view in bindListeners.
     */
    private CompoundButton.OnCheckedChangeListener vibrateListener = new VibrateToggleListener(
            GuideSettingsBasic.this);
    private CompoundButton.OnCheckedChangeListener soundListener = new SoundToggleListener(
            GuideSettingsBasic.this);
    private View.OnClickListener bubbleClickListener = new ShowSecondDialogListener(
            GuideSettingsBasic.this);
    private View.OnClickListener fuzzyClickListener = new FuzzyAllEnableListener(
            GuideSettingsBasic.this);
    private View.OnClickListener hardkeyClickListener = new ShowFirstDialogListener(
            GuideSettingsBasic.this);
    private View.OnClickListener backClickListener = new OpenNewFeatureListener(
            GuideSettingsBasic.this);
    private View.OnClickListener nextClickListener = new OpenContactListener(
            GuideSettingsBasic.this);

    //查找Views
    public void findViews() {
        // These lookups need setContentView to have run first, because the ids come from the
        // guide_settings_basic layout.
        backView = (TextView) findViewById(R.id.guide_settings_basic_back);
        nextView = (TextView) findViewById(R.id.guide_settings_basic_next);
       
        vibrateBox = (CheckBox) findViewById(R.id.guide_settings_vibrate);
        soundBox = (CheckBox) findViewById(R.id.guide_settings_sound);
        bubbleButton = (Button) findViewById(R.id.guide_settings_bubble);
        fuzzyButton = (Button) findViewById(R.id.guide_settings_fuzzy);
        hardkeyButton = (Button) findViewById(R.id.guide_settings_hardkey);
        
        // Each control reports focus changes to onFocusChange, which highlights the row that
        // contains it.
        vibrateBox.setOnFocusChangeListener(this);
        soundBox.setOnFocusChangeListener(this);
        bubbleButton.setOnFocusChangeListener(this);
        fuzzyButton.setOnFocusChangeListener(this);
        hardkeyButton.setOnFocusChangeListener(this);
    }
    //初始化操作
    public void initPrefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One editor is kept for the activity's lifetime, and the listeners reach it through
        // getPrefsEditor. saveFuzzyStatus commits through it.
        prefsEditor = prefs.edit();
    }
    //加载设置
    public void loadSettings() {
        // Vibration is stored as an int, and any value above 0 counts as enabled.
        vibrateEnabled = prefs.getInt(getApplicationContext()
                .getString(R.string.pref_vibrate_value), 0) > 0;
        soundEnabled = prefs.getBoolean(getApplicationContext().getString(R.string.pref_sound),
                false);
        // The default is an empty string, which refreshViews treats like any value other than "1":
        // it selects qwerty.
        keyboardType = prefs.getString(getApplicationContext()
                .getString(R.string.pref_keyboard_portrait_chinese), "");
        debugLog(".................................................." + keyboardType);
        fuzzyStatus = prefs.getInt(getApplicationContext().getString(R.string.pref_fuzzy_status), 0);
        // An empty file name stands for the default keymap, which is the last entry of
        // hardkeyFiles.
        hardkeyFile = prefs.getString(getString(R.string.pref_keymap_file), "");
    }

    // Load fuzzy flags from SharedPreferences.
    public void loadFuzzyFlags() {
        // Each flag defaults to false when its key is absent. The order must match the bits in
        // saveFuzzyStatus.
        fuzzyFlags[0] = prefs.getBoolean(getApplicationContext()
                .getString(R.string.pref_fuzzy_z_zh), false);
        fuzzyFlags[1] = prefs.getBoolean(getApplicationContext()
                .getString(R.string.pref_fuzzy_c_ch), false);
        fuzzyFlags[2] = prefs.getBoolean(getApplicationContext()
                .getString(R.string.pref_fuzzy_s_sh), false);
        fuzzyFlags[3] = prefs.getBoolean(getApplicationContext()
                .getString(R.string.pref_fuzzy_n_l), false);
        fuzzyFlags[4] = prefs.getBoolean(getApplicationContext()
                .getString(R.string.pref_fuzzy_h_f), false);
        fuzzyFlags[5] = prefs.getBoolean(getApplicationContext()
                .getString(R.string.pref_fuzzy_r_l), false);
        fuzzyFlags[6] = prefs.getBoolean(getApplicationContext()
                .getString(R.string.pref_fuzzy_k_g), false);
        fuzzyFlags[7] = prefs.getBoolean(getApplicationContext()
                .getString(R.string.pref_fuzzy_ang_an), false);
        fuzzyFlags[8] = prefs.getBoolean(getApplicationContext()
                .getString(R.string.pref_fuzzy_eng_en), false);
        fuzzyFlags[9] = prefs.getBoolean(getApplicationContext()
                .getString(R.string.pref_fuzzy_ing_in), false);
        fuzzyFlags[10] = prefs.getBoolean(getApplicationContext()
                .getString(R.string.pref_fuzzy_iang_ian), false);
        fuzzyFlags[11] = prefs.getBoolean(getApplicationContext()
                .getString(R.string.pref_fuzzy_uang_uan), false);
    }

    // Load hard keyboard list from the keymap directories.
    public void loadHardkeyLists() {
        List<String> nameArray = new ArrayList<String>();
        List<String> fileArray = new ArrayList<String>();
        List<String> disptxtArray = new ArrayList<String>();

        // Both directories add to the same lists, the sdcard path first, so its keymaps come first
        // in the arrays.
        settingManager.loadKeymapList(nameArray, fileArray, disptxtArray,
                "/sdcard/sogou/keymap/");
        settingManager.loadKeymapList(nameArray, fileArray, disptxtArray,
                Environment.keymapDirPath);

        if (nameArray != null) {
            // The default entry is always added last, so its index is size minus one. For example,
            // two keymaps found give arrays of length 3, and the default is at index 2.
            nameArray.add(getString(R.string.title_default_hkb_info_name));
        }
        if (fileArray != null)
            fileArray.add("");
        // Both arrays are sized from nameArray and filled by position, so fileArray must hold at
        // least as many entries as nameArray.
        this.hardkeyNames = new String[nameArray.size()];
        this.hardkeyFiles = new String[nameArray.size()];
        for (int i = 0; i < nameArray.size(); ++i) {
            this.hardkeyNames[i] = nameArray.get(i);
            this.hardkeyFiles[i] = fileArray.get(i);
        }

        // Fixed two-item list; the order gives the meaning of keyboardIndex.
        this.keyboardNames = new String[2];
        this.keyboardNames[0] = getString(R.string.title_kbd_phone);
        this.keyboardNames[1] = getString(R.string.title_kbd_qwerty);
    }
    //退出当前页面
    @Override
    public void finish() {
        super.finish();
    }
    
    private void debugLog(String msg) {
    }
    //刷新本页面相关视图
    public void refreshViews() {
        vibrateBox.setChecked(vibrateEnabled);
        soundBox.setChecked(soundEnabled);

        // "1" maps to the phone keyboard at index 0. Any other value, including the empty default,
        // maps to qwerty at index 1.
        if (keyboardType.equals("1")) {
        	keyboardIndex = 0;
            bubbleButton.setText(getString(R.string.title_kbd_phone));
        } else {
        	keyboardIndex = 1;
            bubbleButton.setText(getString(R.string.title_kbd_qwerty));
        }

        // The button invites the user to enable fuzzy pinyin when no bit is set, and to edit it
        // otherwise.
        if (fuzzyStatus == 0) {
            fuzzyButton.setText(getString(R.string.guide_enable_fuzzy));
        } else {
            fuzzyButton.setText(getString(R.string.guide_edit_fuzzy));
        }

        // Hardkey keyboard status.
        if (hasHardKeyboard) {
            if (hardkeyFile.equals("")) {
                // No saved keymap selects the default entry, which is the last one.
                hardkeyIndex = hardkeyFiles.length - 1;
                hardkeyButton.setText(hardkeyNames[hardkeyIndex]);
            } else {
                // Search for hardkey file.
                for (int i = 0; i < hardkeyFiles.length; ++i) {
                    // The loop keeps the last match. With no match, hardkeyIndex keeps its earlier
                    // value, which is 0 on a fresh activity.
                    if (hardkeyFile.equals(hardkeyFiles[i])) {
                        hardkeyIndex = i;
                    }
                }
                hardkeyButton.setText(hardkeyNames[hardkeyIndex]);
            }
        } else {
            hardkeyButton.setText(getString(R.string.guide_settings_no_hard_keyboard));
            // Without a physical keyboard the button is disabled, so the hardkey dialog cannot be
            // opened from it.
            hardkeyButton.setEnabled(false);
        }
    }
    //绑定监听事件
    public void bindListeners() {
        backView.setOnClickListener(backClickListener);//返回
        nextView.setOnClickListener(nextClickListener);//跳转下个页面
        vibrateBox.setOnCheckedChangeListener(vibrateListener);
        soundBox.setOnCheckedChangeListener(soundListener);
        bubbleButton.setOnClickListener(bubbleClickListener);
        fuzzyButton.setOnClickListener(fuzzyClickListener);
        hardkeyButton.setOnClickListener(hardkeyClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_settings_basic);
        // The keymap directory comes from Environment, which this page may be the first to start.
        Environment.initInstance(getApplicationContext());
        //获得是否有实体键盘
        hasHardKeyboard = (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS);
        //返回SettingManager单例对象
        settingManager = SettingManager.getInstance(getApplicationContext());
        //查找Views
        findViews();
        //初始化操作
        initPrefs();
        loadSettings();
        loadHardkeyLists();//加载键盘
        // refreshViews needs the views, the loaded settings and both keymap arrays, so it must
        // follow findViews, loadSettings and loadHardkeyLists. Listeners are bound only
        // afterwards, so the setChecked calls here do not fire the toggle listeners.
        refreshViews();
        //绑定监听事件
        bindListeners();
    }

    //创建对话框
    @Override
    protected Dialog onCreateDialog(int id) {
        // Unknown ids return null. Dialogs made through onCreateDialog are cached by the Activity,
        // so the preselected items are fixed when each dialog is first built.
        Dialog data = null;//布局内容

        switch (id) {
        // Each item starts checked from the current fuzzyFlags. The multi-choice listener handles
        // item changes, and the confirm listener runs on OK.
        case 0:
        	//创建模糊音对话框
            data = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.guide_settings_fuzzy_text))
                    .setMultiChoiceItems(
                            R.array.guide_fuzzy_settings,
                            new boolean[] { fuzzyFlags[0], fuzzyFlags[1], fuzzyFlags[2],
                                           fuzzyFlags[3], fuzzyFlags[4], fuzzyFlags[5],
                                           fuzzyFlags[6], fuzzyFlags[7], fuzzyFlags[8],
                                           fuzzyFlags[9], fuzzyFlags[10], fuzzyFlags[11] },
                            new FuzzyPinyinChoiceListener(this))
                    .setPositiveButton(getString(R.string.ok),
                            new SettingsSaveConfirmListener(this)).create();
            break;
        // hardkeyIndex is preselected. ChoiceListener handles taps on items and
        // KeymapChoiceListener handles OK.
        case 1:
        	//创建硬键盘对话框
            data = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.guide_settings_hardkey_text))
                    .setSingleChoiceItems(this.hardkeyNames, this.hardkeyIndex,
                            new ChoiceListener(this))
                    .setPositiveButton(getString(R.string.ok),
                            new KeymapChoiceListener(this)).create();
            break;
        // keyboardIndex is preselected: 0 for phone, 1 for qwerty.
        case 2:
        	//创建气泡提示对话框（选择键盘）
            data = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.guide_settings_bubble_text))
                    .setSingleChoiceItems(this.keyboardNames, this.keyboardIndex,
                            new IndexChoiceListener(this))
                    .setPositiveButton(getString(R.string.ok),
                            new PortraitKeyboardChoiceListener(this)).create();
            break;
        }

        return data;
    }
    
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Reads view.hasFocus() rather than the hasFocus argument. The row is looked up by the
        // control's id minus 2, so the layout's ids must keep each row exactly two below its
        // control.
        if (view.hasFocus()) {
            ((RelativeLayout) findViewById(view.getId() - 2))
                    .setBackgroundResource(R.drawable.guide_item_selected_bg);
        } else {
            ((RelativeLayout) findViewById(view.getId() - 2))
                    .setBackgroundResource(R.drawable.guide_item_bg);
        }
    }
    //HardkeyIndex
    public static int setHardkeyIndex(GuideSettingsBasic arg0, int index) {
        // This accessor and those below give the external listener classes access to private
        // fields. Each setter returns the value it stored.
        arg0.hardkeyIndex = index;
        return index;
    }
    //Editor
    public static SharedPreferences.Editor getPrefsEditor(GuideSettingsBasic arg0) {
        return arg0.prefsEditor;
    }
    //KeyboardIndex
    public static int setKeyboardIndex(GuideSettingsBasic arg0, int index) {
        arg0.keyboardIndex = index;
        return index;
    }
    //HardKeyNames
    public static String[] getHardkeyNames(GuideSettingsBasic arg0) {
        return arg0.hardkeyNames;
    }
    //HardKeyIndex
    public static int getHardkeyIndex(GuideSettingsBasic arg0) {
        return arg0.hardkeyIndex;
    }
    //HardKeyButton
    public static Button getHardkeyButton(GuideSettingsBasic arg0) {
        return arg0.hardkeyButton;
    }
    //HardKeyFiles
    public static String[] getHardkeyFiles(GuideSettingsBasic arg0) {
        return arg0.hardkeyFiles;
    }
    //KeyboardNames
    public static String[] getKeyboardNames(GuideSettingsBasic arg0) {
        return arg0.keyboardNames;
    }
    //KeyboardIndex
    public static int getKeyboardIndex(GuideSettingsBasic arg0) {
        return arg0.keyboardIndex;
    }
    //BubbleButton
    public static Button getBubbleButton(GuideSettingsBasic arg0) {
        return arg0.bubbleButton;
    }

    public void saveFuzzyStatus() {
        // Built from the stored preferences, not from fuzzyFlags: bit i is set when pair i is
        // enabled. For example, z_zh and n_l enabled give 1 | 8 = 9.
        int status = 0;

        if (prefs.getBoolean(getApplicationContext().getString(
                R.string.pref_fuzzy_z_zh), false)) {
            status |= 1 << 0;
        }
        if (prefs.getBoolean(getApplicationContext().getString(
                R.string.pref_fuzzy_c_ch), false)) {
            status |= 1 << 1;
        }
        if (prefs.getBoolean(getApplicationContext().getString(
                R.string.pref_fuzzy_s_sh), false)) {
            status |= 1 << 2;
        }
        if (prefs.getBoolean(getApplicationContext().getString(
                R.string.pref_fuzzy_n_l), false)) {
            status |= 1 << 3;
        }
        if (prefs.getBoolean(getApplicationContext().getString(
                R.string.pref_fuzzy_h_f), false)) {
            status |= 1 << 4;
        }
        if (prefs.getBoolean(getApplicationContext().getString(
                R.string.pref_fuzzy_r_l), false)) {
            status |= 1 << 5;
        }
        if (prefs.getBoolean(getApplicationContext().getString(
                R.string.pref_fuzzy_k_g), false)) {
            status |= 1 << 6;
        }
        if (prefs.getBoolean(getApplicationContext().getString(
                R.string.pref_fuzzy_ang_an), false)) {
            status |= 1 << 7;
        }
        if (prefs.getBoolean(getApplicationContext().getString(
                R.string.pref_fuzzy_eng_en), false)) {
            status |= 1 << 8;
        }
        if (prefs.getBoolean(getApplicationContext().getString(
                R.string.pref_fuzzy_ing_in), false)) {
            status |= 1 << 9;
        }
        if (prefs.getBoolean(getApplicationContext().getString(
                R.string.pref_fuzzy_iang_ian), false)) {
            status |= 1 << 10;
        }
        if (prefs.getBoolean(getApplicationContext().getString(
                R.string.pref_fuzzy_uang_uan), false)) {
            status |= 1 << 11;
        }

        if (status == 0) {
            fuzzyButton.setText(getString(R.string.guide_enable_fuzzy));
        } else {
            fuzzyButton.setText(getString(R.string.guide_edit_fuzzy));
        }

        prefsEditor.putInt(getResources().getString(R.string.pref_fuzzy_status), status);
        // commit() writes synchronously and also saves any other pending edits made through the
        // shared editor.
        prefsEditor.commit();
    }
}
