/*
 * Collects, once per process, screen metrics, the SDK level and app-private file paths into public
 * static fields, and offers static helpers for input-method status, connectivity, storage, memory
 * and view cleanup. initInstance creates the single instance. Its constructor fills the fields in
 * a fixed order: correctDeviceScreenSize reads sdkVersion, and getDeviceMode reads the diagonal
 * just computed. It then caches punctuation strings through Resource.init. Until initInstance has
 * run, the fields hold null or zero. Most helpers read the platform afresh on every call rather
 * than the cached fields.
 */
package com.evrovan.inputmethod.mi;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.sohu.util.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

/**
 * Instances hold no state of their own; the private constructor exists only so that initInstance
 * can fill the static fields once.
 */
public class Environment {
    public static final String fileSeparator = File.separator;

    public static int defaultMaxValue = 9999;

    // 4x5 color matrix: keeps alpha, shifts red, green and blue down by 90
    public static float[] darkenColorMatrix = {1.0F, 0.0F, 0.0F, 0.0F, -90.0F, 0.0F, 1.0F, 0.0F, 0.0F, -90.0F, 0.0F, 0.0F,
            1.0F, 0.0F, -90.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F};

    /**
     * Every String field from here through multimediaDir stays null until initInstance runs the
     * constructor. Directory paths end in "/", so a file name is appended directly, as
     * keymapIniPath does with keymapDirPath.
     */
    public static String themeDirPath;

    public static String sogouThemeDirPath;

    public static String downloadDirPath;

    public static String themeDirSubPath;

    public static String themesDirPath;

    public static String messageTmpXmlPath;

    public static String sogouImeApkPath;

    public static String dictDirPath;

    public static String keymapDirPath;

    public static String keymapIniPath;

    public static String mapFilePath;

    public static String dictBaseDirPath;

    public static String pcDictZipPath;

    public static String backupDictZipPath;

    public static String restoreDictZipPath;

    public static String customThemeDirPath;

    public static String customKbDirPath;

    public static String customBtDirPath;

    public static String themeWidgetDirPath;

    public static String filesDirPath;

    public static String messageTmpXmlName;

    public static String voiceDirPath;

    public static String voiceDictZipPath;

    public static String voiceTxtPath;

    public static String themeRecommendDirPath;

    public static String themeRecommendXmlName;

    public static String themeAdvertisementDir;

    public static String themeAdvertisementXmlName;

    public static String hotdictDir;

    public static String hotdictXmlName;

    /**
     * sdcard mms part 多媒体存储路径
     */
    public static String sdcardMmsPartDir;
    public static String sdcardAudioDir;
    public static String sdcardImageDir;
    public static String multimediaDir;

    /**
     * Always written in portrait order, width first; see getSysResolution.
     */
    public static String sysResolution;// system resolution

    /**
     * Shorter screen side in pixels; for 1080x1920 this is 1080.
     */
    public static int fractionBase;

    /**
     * Longer screen side in pixels; for 1080x1920 this is 1920.
     */
    public static int fractionVerticalBase;

    public static float fractionBaseDensity;

    public static float scaledDensity;

    /**
     * Estimated diagonal in inches, as returned by correctDeviceScreenSize.
     */
    public static double deviceScreenSize;

    /**
     * True when the diagonal, cut to one decimal, is above 6.5; see getDeviceMode.
     */
    public static boolean deviceMode;

    /**
     * Stays 0 until the constructor runs, which makes correctDeviceScreenSize fall back to its
     * pixel-based estimate if it is called earlier.
     */
    public static int sdkVersion;

    private static Environment instance;

    private Environment(Context context) {
        sysResolution = getSysResolution(context);
        fractionBase = getFractionBase(context);
        fractionVerticalBase = getFractionVerticalBase(context);
        fractionBaseDensity = getFractionBaseDensity(context);
        scaledDensity = getScaledDensity(context);
        // Must be set before correctDeviceScreenSize, which compares sdkVersion with CUPCAKE.
        sdkVersion = getSdkVersion();
        deviceScreenSize = correctDeviceScreenSize(context);
        // Depends on deviceScreenSize from the previous line, so the two must stay in this order.
        deviceMode = getDeviceMode(deviceScreenSize);
        filesDirPath = context.getFilesDir().getAbsolutePath();
        themeDirPath = filesDirPath + "/.theme/";
        sogouThemeDirPath = filesDirPath + "/.theme/sogou/";
        customThemeDirPath = filesDirPath + "/.theme/sogou_custom/";
        customKbDirPath = customThemeDirPath + "kb/";
        customBtDirPath = customThemeDirPath + "bt/";
        downloadDirPath = filesDirPath + "/download/";
        themeDirSubPath = filesDirPath + "/theme/";
        themesDirPath = filesDirPath + "/themes/";
        voiceDirPath = filesDirPath + "/voice/";
        sdcardMmsPartDir = "/sdcard/sogou/mms_part/";
        sdcardAudioDir = "/sdcard/sogou/audio/";
        sdcardImageDir = "/sdcard/sogou/image/";
        multimediaDir = filesDirPath + "/multimedia/";
        messageTmpXmlPath = filesDirPath + "/messagetmp.xml";
        sogouImeApkPath = filesDirPath + "/SogouIME.apk";
        dictDirPath = filesDirPath + "/.dict/";
        keymapDirPath = filesDirPath + "/keymap/";
        keymapIniPath = keymapDirPath + "keymap.ini";
        mapFilePath = filesDirPath + "/.map";
        dictBaseDirPath = filesDirPath + "/dict/";
        pcDictZipPath = filesDirPath + "/pc_dict.zip";
        backupDictZipPath = filesDirPath + "/backup_dict.zip";
        restoreDictZipPath = filesDirPath + "/restore_dict.zip";
        themeWidgetDirPath = filesDirPath + "/themewidget/";
        messageTmpXmlName = "messagetmp.xml";
        voiceDictZipPath = filesDirPath + "/voice/voice_dict.zip";
        voiceTxtPath = filesDirPath + "/voice/voice_txt.txt";
        themeRecommendDirPath = filesDirPath + "/theme_recommend/";
        themeRecommendXmlName = "theme_recommend.xml";
        themeAdvertisementDir = filesDirPath + "/theme_advertisement/";
        themeAdvertisementXmlName = "theme_advertisement.xml";

        hotdictDir = filesDirPath + "/hotdict/";
        hotdictXmlName = "hotdict.xml";

        Resource.init(context);
    }

    private static float getScaledDensity(Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    private static int getSdkVersion() {
        try {
            // Build.VERSION.SDK is a string. If it cannot be parsed, the method falls back to 1.
            return Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 检查搜狗输入法是否设置为默认输入法
     */
    public static boolean checkDefault(Context context) {
        String defaultInputMethod = Settings.Secure.getString(context
                .getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // Matches any default IME id that contains this app's package name but not "pad".
        if (defaultInputMethod.contains(context.getPackageName()) && !defaultInputMethod.contains("pad")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查搜狗输入法是否在已勾选的输入法列表
     */
    public static boolean checkSelected(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imis = imm.getEnabledInputMethodList();
        for (int i = 0; i < imis.size(); i++) {
            InputMethodInfo imi = imis.get(i);
            // True as soon as any enabled IME id contains this app's package name but not "pad";
            // an empty list gives false.
            if (imi.getId().contains(context.getPackageName()) && !imi.getId().contains("pad")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 强制垃圾回收.
     * 
     * 进行4次垃圾回收，运行完finalization以后，若内存无变化，则这样强制垃圾回收几次也无济于事。
     */
    public static void collectGarbage() {
        // 强制垃圾回收
        Runtime runtime = Runtime.getRuntime();
        // Runs at most four rounds of finalization and GC. It stops early once a round frees less
        // than 1024 bytes, since further rounds are unlikely to help.
        for (int i = 0; i <= 3; i++) {
            long usedMemBeforeGC = runtime.totalMemory() - runtime.freeMemory();
            runtime.runFinalization();
            runtime.gc();
            long usedMember = runtime.totalMemory() - runtime.freeMemory();
            if (usedMemBeforeGC - usedMember < 1024) {
                break;
            }
        }
    }
    public static double correctDeviceScreenSize(Context context) {

        // Stays -1 if the reflective read fails, which later selects the pixel-only estimate.
        int densityDpi = -1;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        try {
            Class<?> clazz = displayMetrics.getClass();
            Field field = clazz.getDeclaredField("densityDpi");
            field.setAccessible(true);
            densityDpi = field.getInt(displayMetrics);
        } catch (Exception e) {
            System.err.println(e);
        }

        // Diagonal from the physical x and y dpi. Dividing the int pixel count by the float dpi
        // keeps the fraction, so 1080/400 gives 2.7 inches.
        double pixelScreenSize = Math.sqrt(Math.pow(
                context.getResources().getDisplayMetrics().heightPixels
                        / context.getResources().getDisplayMetrics().ydpi, 2.0)
                + Math.pow(context.getResources().getDisplayMetrics().widthPixels
                        / context.getResources().getDisplayMetrics().xdpi, 2.0));
        double densityDpiScreenSize = 0.0;

        if (sdkVersion > Build.VERSION_CODES.CUPCAKE && densityDpi != -1) {
            // Each side is divided as a double, so fractions of an inch are kept; 1920/480 gives
            // 4.0 and 1080/480 gives 2.25, so the estimate is about 4.59.
            densityDpiScreenSize = Math.sqrt(Math.pow(
                    (double) context.getResources().getDisplayMetrics().heightPixels / densityDpi, 2.0)
                    + Math.pow(
                            (double) context.getResources().getDisplayMetrics().widthPixels / densityDpi,
                            2.0));
            // the smaller of the two estimates is used
            if (!(pixelScreenSize > densityDpiScreenSize)) {
                densityDpiScreenSize = pixelScreenSize;
            }
        } else {
            densityDpiScreenSize = pixelScreenSize;
        }

        return densityDpiScreenSize;

    }

    public static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        StringBuilder builder = new StringBuilder();

        builder.append(" System Time is : ");
        builder.append(calendar.get(Calendar.HOUR_OF_DAY) + "H ");
        builder.append(calendar.get(Calendar.MINUTE) + "M ");
        builder.append(calendar.get(Calendar.SECOND) + "S ");
        builder.append(calendar.get(Calendar.MILLISECOND) + "ms");

        return builder.toString();
    }

    // 判断屏幕尺寸，大于6.5是true，小于6.5是false
    public static boolean getDeviceMode(final double deciveSize) {

        boolean isTravel = false;
        // Cuts the number to one decimal through its string form instead of rounding. 6.58 becomes
        // "6.5" and gives false, while 6.6 gives true.
        if (String.valueOf(deciveSize).contains(".")) {
            if (Double.parseDouble(String.valueOf(deciveSize).substring(0,
                    String.valueOf(deciveSize).indexOf(".") + 2)) > Double.valueOf(6.5)) {
                isTravel = true;
            } else {
                isTravel = false;
            }
        } else {
            // Reached only when the decimal string has no '.'; the value is then compared
            // unchanged.
            if (deciveSize > 6.5) {
                isTravel = true;
            } else {
                isTravel = false;
            }
        }
        return isTravel;

    }

    public static int getFractionBase(Context context) {
        int fractionHorizontalBase = context.getResources().getDisplayMetrics().heightPixels;
        int fractionVerticalBase = context.getResources().getDisplayMetrics().widthPixels;
        // Returns the shorter side, so the result does not depend on orientation.
        if (fractionHorizontalBase <= fractionVerticalBase)
            return fractionHorizontalBase;
        else
            return fractionVerticalBase;

    }

    public static float getFractionBaseDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getFractionVerticalBase(Context context) {
        int fractionHorizontalBase = context.getResources().getDisplayMetrics().heightPixels;
        int fractionVerticalBase = context.getResources().getDisplayMetrics().widthPixels;
        // Returns the longer side, the counterpart of getFractionBase.
        if (fractionHorizontalBase >= fractionVerticalBase)
            return fractionHorizontalBase;
        else
            return fractionVerticalBase;

    }

    /**
     * Light theme for the MIUI-style screens; set before super.onCreate.
     */
    public static int getMiuiThemeId() {
        return android.R.style.Theme_DeviceDefault_Light;
    }

    public static int getPhysicalHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts pixels to density-independent units and truncates; 1920 pixels at density 3.0
        // gives 640.
        return (int) (dm.heightPixels / dm.density);
    }

    public static int getPhysicalWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dm.widthPixels / dm.density);
    }

    public static String getSysResolution(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // In landscape, widthPixels and heightPixels are swapped, so a 1920x1080 landscape screen
        // still reports "1080x1920".
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 屏幕为横向模式,切换分辨率
            return Integer.toString(dm.heightPixels) + "x" + Integer.toString(dm.widthPixels);
        } else {
            return Integer.toString(dm.widthPixels) + "x" + Integer.toString(dm.heightPixels);
        }
    }

    /**
     * Synchronized lazy creation. Only the first Context is used; later calls return the same
     * instance without refreshing any field.
     */
    public static synchronized Environment initInstance(Context context) {
        if (instance == null) {
            instance = new Environment(context);
        }
        return instance;
    }

    public static boolean isCanUseSdCard() {
        try {
            // Only the MEDIA_MOUNTED state counts as usable. An exception from the platform call
            // also yields false.
            return android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean netSataus = false;
        ConnectivityManager cwjManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info[] = null;
        if (cwjManager != null) {
            info = cwjManager.getAllNetworkInfo();
            if (info != null) {
                // Returns true as soon as any network reports CONNECTED. A missing manager or a
                // null list yields false.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        netSataus = true;
                        break;
                    }
                }
            }
        }
        return netSataus;
    }

    public static boolean isPortraitMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isTwoYearsFromBuildtime(Context context) {
        // 执行Two Years操作
        Long buildTime = CommonUtil.convertTimeFromStringToLong("yyyyMMdd", context
                .getString(R.string.build_time));
        if (buildTime != null) {
            // 63072000000 ms is 730 days: 2 × 365 × 86,400,000.
            if (System.currentTimeMillis() - buildTime > 63072000000L) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 网络连通性检测: host is the server's address (InternetConnection.getBaseUrl), asked over HTTP.
     */
    public static boolean pingHost(final String host) {
        boolean isHere = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(host).openConnection();
            // Each of connect and read is limited to 5 seconds, so a silent host blocks the
            // calling thread for at most about 10 seconds.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Any answer of the server counts, whatever its status; an unreachable server throws
            // and gives false.
            isHere = connection.getResponseCode() > 0;
            connection.disconnect();
        } catch (IOException e) {
        }
        return isHere;
    }

    /**
     * 递归回收View上的Drawable
     */
    public static void unbindDrawablesAndRecyle(View view) {
        // A null view is ignored. A view with a background has its drawable callback cleared
        // first, so the drawable no longer refers back to the view.
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
                view.setBackgroundDrawable(null);
            } else {
                // Recursion into children and removeAllViews happen only when the view has no
                // background. A ViewGroup with a background keeps its children.
                if (view instanceof ViewGroup) {
                    final ViewGroup group = (ViewGroup) view;
                    for (int i = 0; i < group.getChildCount(); i++)
                        unbindDrawablesAndRecyle(group.getChildAt(i));
                    group.removeAllViews();
                }
            }
        }
    }

    /**
     * 八股文资源
     * 
     */
    public static class Resource {
        /**
         * Null until Resource.init runs at the end of the Environment constructor.
         */
        public static String commaCn;

        public static String periodCn;

        /**
         * Reads both punctuation strings once from resources, so the rest of the code can use the
         * static fields without a Context.
         */
        public static void init(Context context) {
            commaCn = context.getResources().getString(R.string.comma_cn);
            periodCn = context.getResources().getString(R.string.period_cn);
        }
    }

}
