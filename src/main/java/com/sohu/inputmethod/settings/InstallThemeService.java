/*
 * Installs theme packages on request: onStart accepts intents whose MIME type equals
 * ThemeListManager.installAction, reading the package path from the intent data and the target
 * folder and a "widthxheight" resolution from extras. Packages ending in .ssf go through
 * extractCustomTheme after the system and PC themes are extracted, then are either applied at once
 * by applyInstalledTheme and resetThemeSelect or reported by broadcast. Other packages are
 * unpacked by the native ThemeExtract calls, which run in the order open, set target path, begin
 * extract, and their boolean result is broadcast with the uiAction action. Native state is
 * released after a failed asset open and in onDestroy.
 */
package com.sohu.inputmethod.settings;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.engine.ThemeExtract;
import com.sohu.inputmethod.thememanager.CustomThemeExtractor;
import com.sohu.inputmethod.thememanager.CustomThemeManager;
import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.inputmethod.ui.KeyboardManager;
import com.sohu.util.ZipUtil;

import java.io.File;
import java.io.InputStream;

import unnamed.ThemeListManager;

public class InstallThemeService extends Service {
    /**
     * Fetched again from the default preferences on each resetThemeSelect call, not in onCreate.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Taken from the background-mode extra, default true, when a .ssf theme is applied directly.
     */
    private boolean applyOnInstall;
    /**
     * Recorded from the file-name extra on every install request, whatever the package type.
     */
    private String lastThemeName;
    /**
     * Name handed to switchTheme; only the .ssf direct-apply path assigns it, so it stays null
     * until that path first runs.
     */
    private String themeName;
    /**
     * True when the last switchTheme call succeeded.
     */
    private boolean themeSelected;

    /**
     * Holds a partial wake lock so the CPU keeps running while the input window is hidden, the
     * theme is switched and saved, and the keyboards are reset and notified; the reset and notify
     * come after the switch.
     */
    private void applyInstalledTheme() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "InstallThemeService");
        wl.acquire();

        SogouIME.instance.requestHideSelf(0);
        resetThemeSelect();
        KeyboardManager.getInstance(getApplicationContext()).reset(true);
        KeyboardManager.getInstance(getApplicationContext()).notifyChanged();

        wl.release();
    }

    private static void log(String info) {
    }

    /**
     * Reads the whole asset into memory and hands it to the native reader with the target size and
     * Environment.deviceMode, then unpacks under the files directory. A failed open releases
     * native state and returns false at once; a failed unpack deletes the target folder. For
     * "480x800" the native call gets width 480 and height 800.
     */
    private boolean extractAssetTheme(String themeSource, String themeTarget, String strResolution) {
        boolean ret;

        log(" install the theme package in assets = " + themeSource);
        InputStream themeStream;
        try {
            themeStream = getAssets().open(themeSource);
            byte[] data = null;
            int size = 0;

            if (themeStream instanceof AssetManager.AssetInputStream) {
                // available() is taken as the full asset length, and the buffer is sized to it and
                // filled in one read.
                size = themeStream.available();
                data = new byte[size];
                int hasRead = themeStream.read(data, 0, size);
                if (hasRead != size) {
                    // 读出来的数据不够size大小。
                }
            } else {
                // 不是assetinputstream
            }

            // 分辨率格式为 宽x高
            String[] arrStr = strResolution.split("x");
            ret = true;
            // A resolution without an "x", such as "480", leaves arrStr with one element, so
            // arrStr[1] throws and the catch below sets ret to false.
            if (!ThemeExtract.nativeOpenThemeData(data, size,
                    Integer.valueOf(arrStr[0]).intValue(),
                    Integer.valueOf(arrStr[1]).intValue(), Environment.deviceMode)) {
                ret = false;
                ThemeExtract.nativeRelease();
                return ret;
            }

        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }

        // From here on, ret is decided by the extraction step below, which overwrites any earlier
        // value.
        ThemeExtract.nativeSetTargetPath(getFilesDir().getAbsolutePath(),
                themeTarget);
        if (!ThemeExtract.nativeBeginExtract()) { // 解压缩成文件
            log("******* begin extract = false , delete the target =  *********" + themeTarget);
            ret = false;
            // 解压失败，删除目录
            File targetDir = new File(themeTarget);
            if (targetDir.exists()) {
                ZipUtil.deleteDir(targetDir);
            }
        } else {
            log("******* begin extract = true *********");
            ret = true;
        }

        return ret;
    }

    /**
     * Switches to themeName and records the outcome: on success pref_theme_current_used holds the
     * name, on failure an empty string. Either way the setting-changed flag is set to true and
     * commit writes synchronously before applyInstalledTheme resets the keyboards.
     */
    private void resetThemeSelect() {
        // 更新设置
        log("----------[[resetThemeSelect]], mCurrentStartThemeName = " + themeName);
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = pref.edit();

        UserThemeManager mgr = UserThemeManager.getInstance();

        String theme_name = this.themeName;
        if (!mgr.switchTheme(theme_name, true)) {
            editor.putString(getApplicationContext().getString(R.string.pref_theme_current_used), "");
            editor.putBoolean(getApplicationContext().getString(R.string.pref_setting_changed), true);
            editor.commit();
            themeSelected = false;
        } else {
            editor.putString(getApplicationContext().getString(R.string.pref_theme_current_used),
                    theme_name);
            editor.putBoolean(getApplicationContext().getString(R.string.pref_setting_changed), true);
            editor.commit();
            themeSelected = true;
        }
    }

    /**
     * Checks that the file exists, opens it by path with the parsed width and height, then unpacks
     * to the target as the asset path does. A failed open returns false before any target is set;
     * a failed unpack deletes the target folder. The elapsed time is logged in every case except a
     * failed open.
     */
    private boolean extractSdcardTheme(String themeSource, String themeTarget, String strResolution) {
        boolean ret;

        log(" install the theme package in sdcard = " + themeSource);

        long start = System.currentTimeMillis();

        File themeFile = new File(themeSource);
        if (!themeFile.exists()) {
            log("------ file " + themeSource + " is not exist --------");
            ret = false;
        } else {
            log(" target path = " + themeTarget + "  resolution = " + strResolution);
            try {
                // 分辨率格式为 宽x高
                String[] arrStr = strResolution.split("x");
                ret = ThemeExtract.nativeOpenThemePackage(themeSource,
                        Integer.valueOf(arrStr[0]).intValue(),
                        Integer.valueOf(arrStr[1]).intValue());
                if (!ret)
                    return ret;

            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
            }
            ThemeExtract.nativeSetTargetPath(getFilesDir().getAbsolutePath(),
                    themeTarget);
            log(" ***** after set target = " + themeTarget);
            if (!ThemeExtract.nativeBeginExtract()) { // 解压缩成文件
                log("******* begin extract = false , delete the target =  *********" + themeTarget);
                ret = false;
                // 解压失败，删除目录
                File targetDir = new File(themeTarget);
                if (targetDir.exists()) {
                    ZipUtil.deleteDir(targetDir);
                }
            } else {
                log("******* begin extract = true *********");
                ret = true;
            }
            log("************ end try jni parser *********************");
        }

        log(">>>>> extract the theme :  <<<<<<< cost time: " + (System.currentTimeMillis() - start));
        return ret;
    }

    /**
     * Returns 0 on success; 1 on a charset, load or unknown extractor failure; and 2 or 3 when
     * CustomThemeExtractor.extract reports 1 or 2. An extractor result of 2, for example, comes
     * back as 3 and is sent as the broadcast detail code.
     */
    public int extractCustomTheme(String strInstallPath, String strResolution) {
        int result = 0;
        log(" install the theme package in sdcard = " + strInstallPath);
        int ret = CustomThemeExtractor.extract(strInstallPath, Environment.filesDirPath,
                "/.theme/sogou_custom/res/");
        switch (ret) {
            case 0: {
                // When the charset of skin.ini comes back null, the Skin.ini spelling is tried and
                // flag records which name the conversion and the load use.
                String strCharset = CustomThemeExtractor.getCharsetEncoding(Environment.customThemeDirPath + "/res/"+"skin.ini");
                boolean flag = false;
                if (strCharset == null) {
                    flag = true;
                    strCharset = CustomThemeExtractor.getCharsetEncoding(Environment.customThemeDirPath + "/res/"+"Skin.ini");

                }
                // The ini file is converted from the detected charset before loading; a failed
                // conversion returns 1 straight away.
                if (!CustomThemeExtractor.transferCharset(Environment.customThemeDirPath + "/res/" + (flag ? "Skin.ini" : "skin.ini"), strCharset, null))
                    return 1;
                String[] array = strResolution.split("x");
                // Width and height come from the resolution, so "720x1280" gives 720 and 1280;
                // loadTheme true maps to 0 and false to 1.
                result = CustomThemeManager.getInstance(getApplicationContext()).loadTheme(Environment.customThemeDirPath + "/res/" + (flag ? "Skin.ini" : "skin.ini"), Integer.parseInt(array[0]), Integer.parseInt(array[1])) ? 0 : 1;
                break;
            }
            case 1:
                result = 2;
                break;
            case 2:
                result = 3;
                break;
            default:
                result = 1;
                break;
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only by start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log("    OnCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log(" ------ onDestroy");
        // Frees any native theme state left from the last extraction.
        ThemeExtract.nativeRelease();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // onStart runs on the main thread, so all extraction below runs there too.
        super.onStart(intent, startId);
        log("    onStart ");
        // A null intent or one without a MIME type is ignored; the type, not the action, selects
        // the request.
        if (intent == null || intent.getType() == null)
            return;

        if (intent.getType().equals(ThemeListManager.installAction)) {
            log("handle install msg");
            String strInstallPath = intent.getDataString();
            String strTarget = intent.getStringExtra(ThemeListManager.extraTargetPath);
            String strResolution = intent.getStringExtra(ThemeListManager.extraResolution);
            lastThemeName = intent.getStringExtra(ThemeListManager.dimCodeFileNameKey);
            log(" source = " + strInstallPath + " target = " + strTarget + "  resolution = "
                            + strResolution);
            log(" source = " + strInstallPath + " target = " + strTarget + "  resolution = "
                            + strResolution + " index = "
                            + intent.getIntExtra(ThemeListManager.extraIndex, -1));
            // A missing path, target or resolution returns with no broadcast, so the caller gets
            // no result.
            if (strInstallPath == null || strTarget == null || strResolution == null) {
                return;
            }

            // Used only for non-.ssf packages, to choose between reading from the APK assets and
            // from a file path.
            boolean isAssetTheme = intent.getBooleanExtra(ThemeListManager.extraAssets, false);
            // 自定义主题包
            if (strInstallPath.endsWith(".ssf")) {
                boolean bResult = false;
                // The system and PC themes are extracted into the target before the custom package
                // is unpacked.
                SogouIME.ExtractSystemTheme.extract(getApplicationContext(), strResolution, strTarget);
                SogouIME.ExtractSystemTheme.extractPCTheme(getApplicationContext(), strResolution, strTarget);

                int result = extractCustomTheme(strInstallPath, strResolution);
                bResult = result == 0;

                // With the dimCode flag a successful theme is applied at once and nothing is
                // broadcast; a failure returns without any report.
                if (intent.getBooleanExtra(ThemeListManager.dimCodeMsgKey, false))
                {
                    if (bResult) {
                        themeName = intent.getStringExtra(ThemeListManager.dimCodeFileNameKey);
                        applyOnInstall = intent.getBooleanExtra(
                                ThemeListManager.backgroundModeKey, true);
                        applyInstalledTheme();
                    }

                    return;
                }
                // The result, the caller's index (-1 when absent) and the detail code from
                // extractCustomTheme go back by broadcast.
                Intent callBack = new Intent(ThemeListManager.uiAction);
                callBack.setAction(ThemeListManager.uiAction);
                callBack.putExtra(ThemeListManager.resultKey, bResult);
                callBack.putExtra(ThemeListManager.extraIndex,
                        intent.getIntExtra(ThemeListManager.extraIndex, -1));
                callBack.putExtra(ThemeListManager.resultDetailKey, result);

                log("     send broadcast intent result");

                sendBroadcast(callBack);
                return;
            }

            boolean bResult = false;
            if (isAssetTheme) {
                bResult = extractAssetTheme(strInstallPath, strTarget, strResolution);
            } else {
                bResult = extractSdcardTheme(strInstallPath, strTarget, strResolution);
            }

            // This broadcast carries only the boolean and the echoed index, with no detail code.
            Intent callBack = new Intent(ThemeListManager.uiAction);
            callBack.setAction(ThemeListManager.uiAction);
            callBack.putExtra(ThemeListManager.resultKey, bResult);
            callBack.putExtra(ThemeListManager.extraIndex,
                    intent.getIntExtra(ThemeListManager.extraIndex, -1));

            log("     send broadcast intent result");

            sendBroadcast(callBack);
        }

        log(" after start ");
    }

}
