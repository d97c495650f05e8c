/*
 * Shows a home-screen widget with a rotating grid of themes, where each slot has a picture, a
 * title and a download button. Every broadcast enters onReceive, which records the context and
 * whether SogouIME is running. It then picks the large layout on Honeycomb or later and the small
 * one below that, and routes click, update and retry actions to the private view helpers;
 * super.onReceive then dispatches the standard widget callbacks. Theme data sits in the static
 * themes list, filled by loadThemes from a cached xml or by a network thread, and refreshViews
 * draws it into RemoteViews and pushes them to every instance. ThemeWidgetHandler,
 * NetworkCheckThread and WidgetUpdateTask get this provider and reach its private state through
 * the static accessors, and the handler is driven by numbered messages.
 */
package com.sohu.inputmethod.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary.StatisticsData;
import com.sohu.util.BitmapUtil;
import com.sohu.util.FileOperator;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import unnamed.HotDictUpdater;
import unnamed.ThemeItem;
import unnamed.ThemeWidgetHandler;
import unnamed.NetworkCheckThread;
import unnamed.WidgetUpdateTask;

/**
 * Static fields such as themes, rotation and imeRunning are shared by every instance in the
 * process, while context, connection, store and handler belong to one instance, and context is set
 * again at the start of each onReceive.
 */
public class ThemeWidgetProvider extends AppWidgetProvider {

    private Context context;
    /**
     * Holds ThemeItem objects; null after onDisabled and empty right after loadThemes starts. The
     * list is replaced wholesale by loadThemes and setThemes, while refreshViews only fills in
     * each item's bitmap.
     */
    private static ArrayList themes;
    /**
     * Offset added to each slot's index into themes. refreshViews bumps it once per pass that gets
     * past the bitmap check, so the next pass shifts every slot by one theme; onDisabled resets it
     * to 0.
     */
    private static int             rotation;
    private HotDictUpdater store;

    /**
     * Twelve picture slots of the large layout in row order, four rows of left, middle and right.
     * highTipIds and highDownloadIds use the same index for the title and download button of the
     * same slot, so the three arrays must keep the same length and order.
     */
    static int []   highImageIds         = new int [] { R.id.high_image11, R.id.high_image12,
                                                 R.id.high_image13, R.id.high_image21,
                                                 R.id.high_image22, R.id.high_image23,
                                                 R.id.high_image31, R.id.high_image32,
                                                 R.id.high_image33, R.id.high_image41,
                                                 R.id.high_image42, R.id.high_image43 };

    static int []   highTipIds           = new int [] { R.id.high_left_tip1, R.id.high_middle_tip1,
                                                 R.id.high_right_tip1, R.id.high_left_tip2,
                                                 R.id.high_middle_tip2, R.id.high_right_tip2,
                                                 R.id.high_left_tip3, R.id.high_middle_tip3,
                                                 R.id.high_right_tip3, R.id.high_left_tip4,
                                                 R.id.high_middle_tip4, R.id.high_right_tip4 };

    static int []   highDownloadIds      = new int [] { R.id.high_left_download1,
                                                 R.id.high_middle_download1,
                                                 R.id.high_right_download1,
                                                 R.id.high_left_download2,
                                                 R.id.high_middle_download2,
                                                 R.id.high_right_download2,
                                                 R.id.high_left_download3,
                                                 R.id.high_middle_download3,
                                                 R.id.high_right_download3,
                                                 R.id.high_left_download4,
                                                 R.id.high_middle_download4,
                                                 R.id.high_right_download4 };
    /**
     * Read and changed only through the three static accessors below.
     */
    private static int             slideCount            = 2;
    /**
     * Set false when SogouIME.instance is null at the start of onReceive. Because the check runs
     * before super.onReceive, onUpdate, onEnabled and onDisabled see the value for the current
     * broadcast.
     */
    private static boolean         imeRunning            = true;
    private InternetConnection      connection;
    /**
     * Receives message 3 and 0 from loadThemes and messages 1, 2 and 0 from refreshViews.
     * onDisabled removes pending message 0, which includes the one refreshViews posts an hour
     * ahead.
     */
    private Handler                 handler               = new ThemeWidgetHandler(this);

    /**
     * Four notice views of the large layout. The show and hide helpers pair notice i with
     * highImageIds[i], so only the first four of the twelve pictures are swapped for notices.
     */
    static int                      highNoticeIds[]       = new int [] { R.id.notice1, R.id.notice2,
                                                                 R.id.notice3, R.id.notice4 };

    /**
     * Three picture slots of the small layout, paired by index with tipIds and downloadIds.
     */
    static int []                   imageIds              = new int [] { R.id.image11, R.id.image12,
                                                                 R.id.image13 };
    static int []                   tipIds                = new int [] { R.id.left_tip,
                                                                 R.id.middle_tip, R.id.right_tip };
    static int []                   downloadIds           = new int [] { R.id.left_download,
                                                                 R.id.middle_download,
                                                                 R.id.right_download };
    /**
     * Single notice view of the small layout, paired with imageIds[0] by the notice helpers.
     */
    static int []                   noticeIds             = new int [] { R.id.low_notice };

    /**
     * The body is empty, so every log call in this class has no effect beyond building its
     * argument string.
     */
    private void log(String text) {
    }

    public static int setSlideCount(int mSlideCount) {
        slideCount = mSlideCount;
        return mSlideCount;
    }

    public static int getSlideCount() {
        return slideCount;
    }

    /**
     * Post-decrement returns the old value: with slideCount 2, the call returns 2 and leaves 1.
     */
    public static int decrementSlideCount() {
        return slideCount--;
    }
    
    /**
     * These static accessors let the helper classes that receive a provider reach its per-instance
     * fields and private methods.
     */
    public static Context getContext(ThemeWidgetProvider provider){
    	return provider.context;
    }
    
    public static ArrayList getThemes(){
    	return themes;
    }
    
    /**
     * Replaces the shared list and returns the same reference it was given.
     */
    public static ArrayList setThemes(ArrayList list){
    	themes = list;
		return themes;
    }
    
    /**
     * store is per instance, so a store set on one provider instance is not seen through another.
     */
    public static HotDictUpdater setStore(ThemeWidgetProvider provider,HotDictUpdater store){
    	provider.store = store;
		return store;
    }

    public static HotDictUpdater getStore(ThemeWidgetProvider provider) {
        return provider.store;
    }

    public static Handler getHandler(ThemeWidgetProvider provider){
    	return provider.handler;
    }
    
    public static InternetConnection getConnection(ThemeWidgetProvider provider) {
        return provider.connection;
    }
    
    public static boolean hasLocalThemesOf(ThemeWidgetProvider provider) {
        return provider.hasLocalThemes();
    }

    public static void logMessage(ThemeWidgetProvider provider, String text) {
        provider.log(text);
    }

    public static void loadThemesFor(ThemeWidgetProvider provider, boolean forceDownload) {
        provider.loadThemes(forceDownload);
    }

    
    /**
     * Visibility is set before the bitmap so that a slot hidden by showRetryNotice or flipImage
     * shows again when it is redrawn.
     */
    public void setItemImage(int id, RemoteViews views, Bitmap bmp, Context context) {
        views.setViewVisibility(id, View.VISIBLE);
        views.setImageViewBitmap(id, bmp);
    }

    public void setItemText(int id, RemoteViews views, String txt, Context context) {
        views.setTextViewText(id, txt);
    }

    /**
     * Creates a new Timer for each call and runs WidgetUpdateTask once on it 5000 ms later,
     * passing the same views and both view ids.
     */
    public void scheduleFlip(RemoteViews views, int id, int viewId, Context context) {
        new Timer().schedule(new WidgetUpdateTask(this,views,id,viewId,context), 5000);
    }

    /**
     * The action is the click prefix, then the kind marker, then the decimal view id. For example,
     * ".IMAGEVIEW." and id 2131 give "com.sohu.inputmethod.skinwidget.click.IMAGEVIEW.2131", and
     * onReceive reads the text after the last dot back as the id. Intent equality compares
     * actions, so each view gets its own PendingIntent even with request code 0.
     */
    public void bindImageClick(int viewId, RemoteViews view, String action, Context context) {
        Intent intent = new Intent(context, ThemeWidgetProvider.class);
        intent.setAction("com.sohu.inputmethod.skinwidget.click" + action + viewId);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(viewId, pi);
    }

    /**
     * Uses the same action scheme as bindImageClick, plus the url as the "url" extra. Extras do
     * not count for intent equality, so FLAG_UPDATE_CURRENT is what puts the newest url on a
     * button whose PendingIntent already exists.
     */
    public void bindDownloadClick(int viewId, RemoteViews view, String action, Context context,
            String id) {
        Intent intent = new Intent(context, ThemeWidgetProvider.class);
        intent.setAction("com.sohu.inputmethod.skinwidget.click" + action + viewId);
        intent.putExtra("url", id);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(viewId, pi);
    }

    /**
     * Deletes the whole widget cache directory and recreates it only if the delete succeeded. Any
     * exception is swallowed, and the result is true in every case.
     */
    private boolean clearCache() {
        try {
            File file = new File(Environment.themeWidgetDirPath);
            if (FileOperator.deleteDir(file)) {
                FileOperator.createDirectory(Environment.themeWidgetDirPath, true);
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Resets themes to a new empty list first, so refreshViews sees no themes until one of the two
     * paths below fills it. The connection is bound to the temporary message xml path inside the
     * cache directory.
     */
    private void loadThemes(boolean forceLoadSourceFromInternet) {
        log("[!!! must loadWidgetResource first !!!]");

        themes = new ArrayList();
        connection = new InternetConnection(context, Environment.themeWidgetDirPath
                + Environment.messageTmpXmlName);

        // if forceLoadSourceFromInternet is true, clear the cache of widget data
        if(forceLoadSourceFromInternet) {
            File file = new File(Environment.themeWidgetDirPath);
            if (file.isDirectory()) {
                String children[] = file.list();
                // Deletes only the direct children by name; a child that is a non-empty directory
                // stays, because File.delete fails on it.
                for (int i = 0; i < children.length; i++) {
                    File childFile = new File(Environment.themeWidgetDirPath +children[i]);
                    childFile.delete();
                }
            }
        }

        // if an xml file is cached, we just load from it instead of from remote Internet
        if(!forceLoadSourceFromInternet && hasLocalThemes()) {
            log("get theme info from LOCAL !!!");
            // Parses the cached xml through the connection, then posts message 3 and then message
            // 0 with no delay, so the handler sees 3 first.
            themes = connection.getThemeItems();
            handler.sendMessageDelayed(Message.obtain(handler, 3), 0);
            handler.sendMessageDelayed(Message.obtain(handler, 0), 0);
        } else {
            log("get theme info from INTERNET !!!");
            // The network path runs on its own thread, so this method returns before any remote
            // data arrives; the thread is given this provider.
            NetworkCheckThread thread = new NetworkCheckThread(this);
            thread.start();
        }
    }

    /**
     * Opens the url behind a download button. Only http and https go on; a url with no scheme
     * gives a null scheme, fails both checks, and returns.
     */
    private void openDownloadUrl(String url) {
        log("[downFiles] " + url);
        if (url == null) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            // Prefers the launch intent of the stock browser package, rewritten into a VIEW of the
            // url. Without that package, a plain VIEW intent lets the system choose a handler.
            Intent sogouIntent = context.getPackageManager().getLaunchIntentForPackage(
                    "com.android.browser");
            if (sogouIntent != null) {
                sogouIntent.setAction("android.intent.action.VIEW");
                sogouIntent.addCategory("android.intent.category.DEFAULT");
                sogouIntent.setData(uri);
            } else {
                sogouIntent = new Intent("android.intent.action.VIEW", uri);
            }
            // NEW_TASK is required because the context comes from a broadcast receiver, not an
            // activity.
            sogouIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no activity can handle the intent, the ActivityNotFoundException is caught and
            // the tap does nothing.
            context.startActivity(sogouIntent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Returns true when the cache directory exists and holds any entry whose name ends in "xml".
     * The test has no dot, so a name like "dataxml" also counts.
     */
    private boolean hasLocalThemes() {
        boolean hasxml = false;
        File file = new File(Environment.themeWidgetDirPath);
        if (file.exists()) {
            String[] files = file.list();
            for (String name : files) {
                if (name.endsWith("xml")) {
                    hasxml = true;
                    break;
                }
            }
            return hasxml ? true : false;
        } else {
            return false;
        }
    }

    @Override
    public void onDisabled(Context context) {
        log("[onDisabled]");
        rotation = 0;
        themes = null;
        handler.removeMessages(0);
        if (imeRunning) {
            SettingManager.getInstance(this.context).setThemeWidgetEnabled(false);
        }
        StatisticsData.getInstance(this.context).themeWidgetEnabled = false;
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context){
        log("[onEnabled]");
        this.context = context;
        if (imeRunning) {
            SettingManager.getInstance(this.context).setThemeWidgetEnabled(true);
        }
        StatisticsData.getInstance(this.context).themeWidgetEnabled = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log("onReceive()....");
        this.context = context;
        String action = intent.getAction();
        log("-----------action = " + intent.getAction());
        imeRunning = true;
        if (SogouIME.instance == null) {
            log("SogouIME is not running ... show notice");
            imeRunning = false;
        }

        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
            RemoteViews view = new RemoteViews(context.getPackageName(),
                    R.layout.theme_widget_layout_high);
            if (!imeRunning) {
                showRetryNotice(context, view,context.getString(R.string.widget_notice_no_sogouime));
            } else if (action.startsWith("com.sohu.inputmethod.skinwidget.click")) {
                // Everything after the last dot is the view id appended by the bind helpers; for
                // example, "...click.IMAGEVIEW.2131" gives "2131".
                String actionCode = action.substring(action.lastIndexOf(".") + 1);
                if (action.contains(".IMAGEVIEW.")) {
                    // Each case hides the tapped picture and shows its partner for the same row
                    // and column; for example, high_image21 pairs with high_left2.
                    switch (Integer.parseInt(actionCode)) {
                        case R.id.high_image11:
                        	flipImage(view, R.id.high_image11, R.id.high_left1, context);
                            break;
                        case R.id.high_image12:
                        	flipImage(view, R.id.high_image12, R.id.high_middle1, context);
                        	break;
                        case R.id.high_image13:
                            flipImage(view, R.id.high_image13, R.id.high_right1, context);
                            break;
                        case R.id.high_image21:
                            flipImage(view, R.id.high_image21, R.id.high_left2, context);
                            break;
                        case R.id.high_image22:
                            flipImage(view, R.id.high_image22, R.id.high_middle2, context);
                            break;
                        case R.id.high_image23:
                            flipImage(view, R.id.high_image23, R.id.high_right2, context);
                            break;
                        case R.id.high_image31:
                            flipImage(view, R.id.high_image31, R.id.high_left3, context);
                            break;
                        case R.id.high_image32:
                            flipImage(view, R.id.high_image32, R.id.high_middle3, context);
                            break;
                        case R.id.high_image33:
                            flipImage(view, R.id.high_image33, R.id.high_right3, context);
                            break;
                        case R.id.high_image41:
                            flipImage(view, R.id.high_image41, R.id.high_left4, context);
                            break;
                        case R.id.high_image42:
                            flipImage(view, R.id.high_image42, R.id.high_middle4, context);
                            break;
                        case R.id.high_image43:
                            flipImage(view, R.id.high_image43, R.id.high_right4, context);
                            break;
                        default:
                            break;
                    }
                } else if (action.contains(".DOWNLOAD.")) {
                    // The url arrives in the extra that bindDownloadClick stored, not in the
                    // action.
                    String url = intent.getStringExtra("url");
                    openDownloadUrl(url);
                } else if (action.contains(".NOTICE.")) {
                    // A notice action ending in 1 shows the retry text; any other number hides the
                    // notices and restores their pictures.
                    if (Integer.parseInt(actionCode) == 1) {
                        showRetryNotice(context, view,context.getString(R.string.widget_notice_show_text));
                        log("show notice");
                    } else {
                        hideLoadingNotice(context, view);
                        log("dismiss notice");
                    }
                }
            } else if (action.startsWith("com.sohu.inputmethod.skinwidget.update")) {
                log(" action widget update ... ");
                // Redraws from the current themes list without loading anything.
                refreshViews(context, view);
            } else if (action.startsWith("com.sohu.inputmethod.skinwidget.retryloading")) {
                log(" action retry loading themes");
                // Shows the loading text first, then forces loadThemes to empty the cache and
                // fetch over the network.
                showLoadingNotice(context, view);
                loadThemes(true);
            }
        } else {
            // Older platforms use the small three-slot layout. Routing mirrors the branch above,
            // except that the id is parsed before the kind is checked, so every click action here
            // must end in a number.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.theme_widget_layout_low);
            if (!imeRunning) {
                showRetryNotice(context, views, context.getString(R.string.widget_notice_no_sogouime));
            } else if (action.startsWith("com.sohu.inputmethod.skinwidget.click")) {
                String actionCode = action.substring(action.lastIndexOf(".") + 1);
                int widgetId = Integer.parseInt(actionCode);
                if (action.contains(".IMAGEVIEW.")) {
                    switch (widgetId) {
                        case R.id.image11:
                            flipImage(views, R.id.image11, R.id.left, context);
                            break;
                        case R.id.image12:
                            flipImage(views, R.id.image12, R.id.middle, context);
                            break;
                        case R.id.image13:
                            flipImage(views, R.id.image13, R.id.right, context);
                            break;
                        default:
                            break;
                    }
                } else if (action.contains(".DOWNLOAD.")) {
                    String url = intent.getStringExtra("url");
                    openDownloadUrl(url);
                } else if (action.contains(".NOTICE.")) {
                    if (Integer.parseInt(actionCode) == 1) {
                        showRetryNotice(context, views, context.getString(R.string.widget_notice_show_text));
                        log("show notice");
                    } else {
                        hideLoadingNotice(context, views);
                        log("dismiss notice");
                    }
                }
            } else if (action.startsWith("com.sohu.inputmethod.skinwidget.update")) {
                log(" action widget update ... ");
                refreshViews(context, views);
            } else if (action.startsWith("com.sohu.inputmethod.skinwidget.retryloading")) {
                log(" action retry loading themes");
                showLoadingNotice(context, views);
                loadThemes(true);
            }
        }
        // Called last so that standard widget broadcasts reach onUpdate, onEnabled and onDisabled
        // after context and imeRunning are set; custom actions are passed on too.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        log("[onUpdate]");
        if (imeRunning) {
            loadThemes(false);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Shows the view paired with the tapped picture, pushes the change to every instance of this
     * widget, then hands both ids to WidgetUpdateTask after five seconds.
     */
    private void flipImage(RemoteViews view, int prevImageViewId, int nextImageViewId, Context context) {
        view.setViewVisibility(prevImageViewId, View.GONE);
        view.setViewVisibility(nextImageViewId, View.VISIBLE);
        AppWidgetManager wgMgr = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, ThemeWidgetProvider.class);
        wgMgr.updateAppWidget(wgMgr.getAppWidgetIds(widget), view);
        scheduleFlip(view, prevImageViewId, nextImageViewId, context);
    }

    /**
     * Works in two passes. First it decodes each cached picture and asks the handler for a
     * download if fewer than three are on disk; then it fills every slot of the current layout and
     * pushes the result.
     */
    private void refreshViews(Context context, RemoteViews views) {
        // make sure enough pictures are cached; if not, download them again
        if (themes == null || themes.size() == 0) {
            log("bbbbbbbbbbbbbbbbbbbbbb");
            return;
        }

        try {
            ThemeItem image = null;
            int size = themes.size();
            int bitCount = 0;
            for (int i = 0; i < size; ++i) {
                image = (ThemeItem)themes.get(i);
                // The cached file name is whatever follows the last "/" in picUrl. A url without
                // "/" uses the whole string, since lastIndexOf gives -1.
                String url = image.picUrl.substring(image.picUrl.lastIndexOf("/") + 1);
                File file = new File(Environment.themeWidgetDirPath + url);
                log("pic url = " + url);
                if (file.exists()) {
                    log("pic found !!!");
                    // Themes whose file is missing keep whatever bitmap they already had and are
                    // counted in bitCount.
                    image.bitmap = BitmapUtil.decodeFile(file,
                            Environment.fractionBase / 4);
                } else {
                    bitCount++;
                }
            }

            // not enough bitmaps needed to show? download them again
            if (size - bitCount < 3) {
                log("not enough bitmaps to show, force connecting Internet");
                // here we use "1" to download theme from Internet
                Message msg = Message.obtain(handler, 1);
                msg.arg1 = 1;
                handler.sendMessageDelayed(msg, 0);
                return;
            }

        } catch (Exception e) {
            // An exception here is printed, and drawing goes on with whatever bitmaps were
            // decoded.
            e.printStackTrace();
        }

        // Slot i shows theme (i % length + rotation) % length, so slots wrap round a short list.
        // With 5 themes and rotation 2, the twelve large slots show themes
        // 2,3,4,0,1,2,3,4,0,1,2,3.
        int length = themes.size();
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
            for (int i = 0; i < highImageIds.length; ++i) {
                bindImageClick(highImageIds[i], views, ".IMAGEVIEW.", context);
                bindDownloadClick(highDownloadIds[i], views, ".DOWNLOAD.", context,
                        ((ThemeItem) themes.get(((i % length + rotation) % length))).downloadUrl);
                setItemImage(highImageIds[i], views, ((ThemeItem) themes.get(((i % length + rotation) % length))).bitmap, context);
                setItemText(highTipIds[i], views, ((ThemeItem) themes.get(((i % length + rotation) % length))).title, context);
            }
        } else {
            for (int i = 0; i < imageIds.length; ++i) {
                bindImageClick(imageIds[i], views, ".IMAGEVIEW.", context);
                bindDownloadClick(downloadIds[i], views, ".DOWNLOAD.", context,
                        ((ThemeItem) themes.get(((i % length + rotation) % length))).downloadUrl);
                setItemImage(imageIds[i], views, ((ThemeItem) themes.get(((i % length + rotation) % length))).bitmap, context);
                setItemText(tipIds[i], views, ((ThemeItem) themes.get(((i % length + rotation) % length))).title, context);
            }
        }

        try {
            // A failed push wipes the cache and posts message 2 at once; the rotation bump and the
            // next message 0 still follow.
            AppWidgetManager wgMgr = AppWidgetManager.getInstance(context);

            ComponentName widget = new ComponentName(this.context, ThemeWidgetProvider.class);
            wgMgr.updateAppWidget(wgMgr.getAppWidgetIds(widget), views);
        } catch (Exception ex) {
            log("!!! update app widget Exception !!!");
            clearCache();
            log("internet is unavilable ...");
            handler.sendMessageDelayed(Message.obtain(handler, 2), 0);
        }
        // shift the shown themes by one on the next hourly refresh
        rotation++;
        // Posted 3,600,000 ms ahead. Each pass that reaches this point posts one more, and
        // onDisabled removes any pending one.
        handler.sendMessageDelayed(Message.obtain(handler, 0), 60 * 60 * 1000);
    }

    /**
     * Sets the loading text on every notice view of the current layout but changes no visibility,
     * then pushes the views to all instances.
     */
    private void showLoadingNotice(Context context, RemoteViews views) {
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
            for (int i = 0; i < highNoticeIds.length; i++) {
                views.setTextViewText(highNoticeIds[i], context.getString(R.string.widget_notice_loading_text));
            }
        } else {
            for (int i = 0; i < noticeIds.length; i++) {
                views.setTextViewText(noticeIds[i], context.getString(R.string.widget_notice_loading_text));
            }
        }
        AppWidgetManager wgMgr = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(this.context, ThemeWidgetProvider.class);
        wgMgr.updateAppWidget(wgMgr.getAppWidgetIds(widget), views);
    }

    /**
     * Turns each notice into a retry button whose tap broadcasts the retryloading action;
     * onReceive answers it with showLoadingNotice and loadThemes(true). Notice i replaces picture
     * i, so on the large layout only the first four pictures are hidden.
     */
    private void showRetryNotice(Context context, RemoteViews views, String text) {
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
            for (int i = 0; i < highNoticeIds.length; i++) {
                Intent intent = new Intent(this.context, ThemeWidgetProvider.class);
                intent.setAction("com.sohu.inputmethod.skinwidget.retryloading");
                PendingIntent pi = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(highNoticeIds[i], pi);
                views.setViewVisibility(highNoticeIds[i], View.VISIBLE);
                views.setViewVisibility(highImageIds[i], View.GONE);
                views.setTextViewText(highNoticeIds[i], text);
            }
        } else {
            for (int i = 0; i < noticeIds.length; i++) {
                Intent intent = new Intent(this.context, ThemeWidgetProvider.class);
                intent.setAction("com.sohu.inputmethod.skinwidget.retryloading");
                PendingIntent pi = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(noticeIds[i], pi);
                views.setViewVisibility(noticeIds[i], View.VISIBLE);
                views.setViewVisibility(imageIds[i], View.GONE);
                views.setTextViewText(noticeIds[i], text);
            }
        }
        AppWidgetManager wgMgr = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(this.context, ThemeWidgetProvider.class);
        wgMgr.updateAppWidget(wgMgr.getAppWidgetIds(widget), views);
    }

    /**
     * Reverses showRetryNotice for the same index pairs, showing pictures and hiding notices, but
     * leaves the retry click intents on the notice views.
     */
    private void hideLoadingNotice(Context context, RemoteViews views) {
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
            for (int i = 0; i < highNoticeIds.length; i++) {
                views.setViewVisibility(highImageIds[i], View.VISIBLE);
                views.setViewVisibility(highNoticeIds[i], View.GONE);
            }
        } else {
            for (int i = 0; i < noticeIds.length; i++) {
                views.setViewVisibility(imageIds[i], View.VISIBLE);
                views.setViewVisibility(noticeIds[i], View.GONE);
            }
        }
        AppWidgetManager wgMgr = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(this.context, ThemeWidgetProvider.class);
        wgMgr.updateAppWidget(wgMgr.getAppWidgetIds(widget), views);
    }
}
