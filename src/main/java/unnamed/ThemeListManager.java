/*
 * Builds and runs a theme list tab. It finds theme packages (.ssf zip archives) in app assets, in
 * a theme directory and in several external-storage folders, and also reads recommendation and
 * advertisement feeds. It reads each package's skin.ini metadata and shows the themes page by page
 * in a ListView whose rows hold several preview tiles. startLoading and startLoadTask run
 * refresher tasks on a new thread, and the loading methods here pass their results to uiHandler as
 * numbered messages instead of touching views. The adapter, the scroll listener and the row
 * helpers share themeItems, rowItemCount and the visible row range, which they use to decode
 * previews when needed and to recycle bitmaps that are off screen. Installing copies a package to
 * one staging file and starts InstallThemeService; finishInstall then updates the installed flags
 * and switches the keyboard theme.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.ImageTextButton;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.settings.InstallThemeService;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.ThemeTabPreviewContainer;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;
import com.sohu.inputmethod.thememanager.CustomThemeExtractor;
import com.sohu.inputmethod.thememanager.CustomThemeManager;
import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.inputmethod.thememanager.UserThemeManager$Builder;
import com.sohu.inputmethod.ui.KeyboardManager;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.BitmapUtil;
import com.sohu.util.INIFile;
import com.sohu.util.MD5;
import com.sohu.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ThemeListManager {
    // ==== Constants ====
    public static String uiAction = "UI";
    /**
     * Intent extra keys sent to InstallThemeService: the target directory, the screen resolution,
     * whether the package counts as an asset theme, and an index that is 0 for installs from the
     * list and -1 for installs from an incoming intent.
     */
    public static String extraTargetPath = "targetpath";
    public static String extraResolution = "resolution";
    public static String extraAssets = "assets";
    public static String extraIndex = "index";
    public static String resultKey = "result";
    public static String resultDetailKey = "result_detail";
    /**
     * Type string paired with the staging file URI in setDataAndType whenever an install is
     * requested.
     */
    public static String installAction = "install";
    public static String resultSwitchKey = "result_switch";
    /**
     * Base name of the single staging file in the tmp folder of the sga directory; every package
     * install here is copied to this name before the service starts.
     */
    public static String pcThemeName = "android_pc_theme";
    public static String dimCodeMsgKey = "ISDIMCODETHEMEMSG";
    public static String dimCodeFileNameKey = "dimCodeThemeFileName";
    public static String dimCodeUrlKey = "dimCodeDownloadURL";
    public static String backgroundModeKey = "isBackgroundMode";
    public static String shareThemeKey = "ISSHARETHEME";
    /**
     * Width in dp that one line of a tile's theme name may take; setSplitName converts it to
     * pixels once and caches the result in maxNameWidthPx.
     */
    public static int nameWidthDp = 90;
    /**
     * Size of the floating preview window in dp; showFloatPreviewWindow multiplies both values by
     * the display density, so at density 2 the window is 622 x 540 pixels.
     */
    public static float previewWidthDp = 311;
    public static float previewHeightDp = 270;

    // ==== Static fields ====
    private static int nameSplitLength = 6;
    /**
     * Pattern for Vibrator.vibrate: wait 1 ms, then vibrate for 20 ms; vibrateOnce passes repeat
     * index -1, so the pattern plays once.
     */
    private static final long[] vibratePattern = {1L, 20L};
    static boolean scanFlag = false;

    /**
     * Created on first use by addNameIfAbsent and set back to null by refreshThemeList, so
     * duplicate detection covers one full refresh across all its pages.
     */
    private ArrayList seenThemeNames;  // tracks already-added theme names
    private BroadcastReceiver mediaReceiver;
    private Vibrator vibrator;

    /**
     * Orientation recorded by the last createView call; createView compares the new orientation
     * against it before overwriting it, and the row math counts the ad header as an extra row only
     * when this is false.
     */
    boolean landscape;

    String lastThemeName;
    private Thread loadThread;
    ArrayList recommendThemes;
    private ThemeDirObserver sdWatcher;
    /**
     * Name of the theme whose install just finished; applyThemeSelection copies it into the
     * statistics data.
     */
    private String pendingThemeName;
    /**
     * Row of the tile being installed, paired with pendingIndex; -1 when none, and moved into
     * previousRow by finishInstall.
     */
    private int pendingRow;

    Bitmap cachedBitmap;
    /**
     * Row of the most recently installed tile, paired with previousIndex, so that the next
     * finishInstall can clear its installed flag.
     */
    int previousRow;
    /**
     * Inclusive range of list rows that isOffscreenRow treats as on screen; items in rows outside
     * it have their bitmaps recycled.
     */
    int visibleStartRow;
    int visibleEndRow;
    /**
     * List position of the theme being installed, -1 when no install is pending; finishInstall
     * checks it against themeItems.size() before using it.
     */
    private int pendingIndex;
    /**
     * Number of entries added toward the current page; loadLocalThemeFiles keeps adding until it
     * reaches a multiple of pageSize.
     */
    private int pageItemCount;
    private InternetConnection recommendConnection;
    private InternetConnection adConnection;

    private String downloadUrl;

    private ImageTextButton firstPageButton;
    private ImageTextButton groupButton;
    private ImageTextButton rankButton;
    private ImageTextButton searchButton;

    AdInfo adInfo;

    private final String tabTag = "ThemeListManagerTab";
    private final boolean fixedFlag = false;

    private Context hostContext;
    LayoutInflater inflater;

    ThemeListAdapter adapter;
    View adView;
    Drawable adDrawable;
    String adPicPath;
    int previousIndex;
    /**
     * Tiles per page; 18 until createView recomputes it from the physical screen size.
     */
    private int pageSize;
    /**
     * Pixel width of one tile: the screen width divided by rowItemCount.
     */
    private int itemWidth;
    /**
     * Number of entries added to allThemes in the current refresh; createRowItems stops filling a
     * row once the flat index reaches it.
     */
    private int themeCount;
    /**
     * Tiles per list row; -1 until createView sets it. It is the divisor in isOffscreenRow and the
     * multiplier in the index math of loadVisibleThemes and createRowItems.
     */
    int rowItemCount;
    private int rowCount;
    int selectedIndex;
    int selectedRow;
    boolean previewShowing;
    AbsListView.OnScrollListener scrollListener;

    /**
     * Key of the theme in use, mirrored in the pref_theme_current_used preference; the empty
     * string stands for the built-in theme, as installTheme and loadUserThemes show.
     */
    String currentThemeName;
    private ThemeListManager self;
    Context appContext;
    ThemeInfo lastSelectedTheme;
    AlertDialog deleteDialog;
    String installingName;
    AlertDialog confirmDialog;
    private InternetConnection themeConnection;
    private FilenameFilter ssfFilter;
    private FilenameFilter themeFileFilter;
    private RelativeLayout controlView;
    CustomProgressDialog installDialog;
    ThemeTabPreviewContainer previewContainer;
    PopupWindow previewWindow;
    /**
     * Position in themeItems whose entry deleteThemeFile removes from the list.
     */
    int deletePosition;
    View.OnTouchListener touchListener;
    /**
     * True while unzipAssetThemes copies packaged .ssf assets to storage.
     */
    boolean scanningSsf;
    boolean refreshPending;
    private BroadcastReceiver installReceiver;

    View rootView;
    View refreshView;
    /**
     * allThemes holds the entries built by the current refresh and is handed to uiHandler in
     * message 10; themeItems is the list that the adapter code and the index math here read,
     * indexed by flat tile position.
     */
    List allThemes;
    List themeItems;
    /**
     * Edit state flag: toggled by toggleEditMode and cleared by the Back key, pause and tab hide.
     */
    boolean editMode;
    ListView themeListView;
    /**
     * Set by loadLocalThemeFiles once every found file has been processed; reset by startLoading.
     */
    boolean allLoaded;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    boolean refreshRequested;
    boolean adHeaderShown;
    private Paint measurePaint;
    private float maxNameWidthPx;
    /**
     * Checked by loadLocalThemeFiles before each file so it can stop early; startLoading resets
     * it.
     */
    boolean loadCancelled;
    Handler uiHandler;
    /**
     * Entries consumed so far from the combined user-theme and local-file sequence;
     * loadLocalThemeFiles reads the sorted file list at loadedCount - 1 and resumes from there on
     * the next page.
     */
    private int loadedCount;

    /**
     * Sets the sentinel values, creates the listeners bound to this instance, makes sure the
     * working directories exist, loads the current theme key and builds the dialogs and the
     * preview window. It then registers the receivers and the directory watcher. Dialogs get the
     * host context; everything else uses the application context.
     */
    public ThemeListManager(Context context) {
        // -1 marks no pending install, no previous install and an unknown layout until createView
        // and the install flow fill these in.
        pendingIndex = -1;
        previousIndex = -1;
        pageSize = 18;
        itemWidth = -1;
        themeCount = -1;
        rowItemCount = -1;
        rowCount = -1;
        selectedIndex = -1;
        selectedRow = -1;
        // The handler and the listeners keep a reference to this instance; they are created once
        // here and reused by every view built later.
        uiHandler = new ThemeHandler(this);
        scrollListener = new ThemeListScrollListener(this);
        touchListener = new TouchScrollStateListener(this, scrollListener);
        installReceiver = new ThemeInstallReceiver(this);
        // themeFileFilter holds the SsfFileFilter that loadLocalThemeFiles uses, and ssfFilter
        // holds the DirectoryFilter that loadUserThemes uses.
        themeFileFilter = new SsfFileFilter(this);
        ssfFilter = new DirectoryFilter(this);

        hostContext = context;
        appContext = context.getApplicationContext();
        inflater = LayoutInflater.from(appContext);

        // Ensure required directories exist
        File sgaDir = new File("/sdcard/sogou/sga/");
        // The sga directory and its dimcode and mergetheme subfolders must exist before files are
        // copied, watched or written there; mkdirs also creates missing parents.
        if (!sgaDir.exists()) sgaDir.mkdirs();

        File dimcodeDir = new File("/sdcard/sogou/sga/dimcode/");
        if (!dimcodeDir.exists()) dimcodeDir.mkdirs();

        File mergethemeDir = new File("/sdcard/sogou/sga/mergetheme/");
        if (!mergethemeDir.exists()) mergethemeDir.mkdirs();

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefsEditor = prefs.edit();

        // In a new instance the field is always null at this point, so the stored key is loaded;
        // if the preference is unset, the result is the empty string.
        if (currentThemeName == null) {
            currentThemeName = prefs.getString(appContext.getString(R.string.pref_theme_current_used), "");
        }

        // Connection built on the message XML path; it later reports browser opens and is released
        // in releaseViews.
        themeConnection = new InternetConnection(appContext, Environment.messageTmpXmlPath);
        self = this;

        // The dialogs and the preview window are built up front so that later calls can show them;
        // the preview container receives this instance through setService.
        initInstallDialog();
        initDeleteDialog();
        initPreviewWindow();

        // UserThemeManager is built on the theme directories before any code here asks it for
        // configs or theme switches.
        UserThemeManager$Builder.build(Environment.sogouThemeDirPath, Environment.themesDirPath);

        IntentFilter uiFilter = new IntentFilter();
        uiFilter.addAction(uiAction);
        // installReceiver, and mediaReceiver registered on the next line, stay registered until
        // destroy unregisters them.
        appContext.registerReceiver(installReceiver, uiFilter);
        registerMediaReceiver();

        // Watches the sga directory; destroy releases it.
        sdWatcher = new ThemeDirObserver(this, "/sdcard/sogou/sga/");
        sdWatcher.startWatching();

        // Asset themes are unpacked only when the setting requests it, and unzipAssetThemes clears
        // that setting before it copies anything.
        if (SettingManager.getInstance(appContext).needUnzipAssetThemes()) {
            unzipAssetThemes();
        }
    }

    /**
     * Completes an install. It marks the pending tile installed and the previous one not
     * installed, moves pending into previous, resets pending to -1, closes the dialog and applies
     * the theme. Example: installing position 5 after position 2 sets item 5 to true and item 2 to
     * false, and previousIndex becomes 5.
     */
    final void finishInstall() {
        installDialog.setMessage(appContext.getString(R.string.msg_install_theme_success));
        if (themeItems != null) {
            boolean refreshed = false;
            // Each index is checked against themeItems.size() because the list can shrink while
            // the install runs, for example through deleteThemeFile.
            if (pendingIndex != -1 && pendingRow != -1 && pendingIndex < themeItems.size()) {
                ((ThemeInfo) themeItems.get(pendingIndex)).installed = true;
                pendingThemeName = ((ThemeInfo) themeItems.get(pendingIndex)).name;
                refreshed = true;
            }
            if (previousIndex != -1 && previousRow != -1 && previousIndex < themeItems.size()) {
                ((ThemeInfo) themeItems.get(previousIndex)).installed = false;
                refreshed = true;
            }
            if (refreshed) {
                // One redraw message is posted, and only when at least one flag changed.
                uiHandler.sendEmptyMessage(15);
            }
        }
        // The pending values move into previous even when themeItems is null, so the bookkeeping
        // stays consistent for the next install.
        previousIndex = pendingIndex;
        previousRow = pendingRow;
        pendingIndex = -1;
        pendingRow = -1;
        installDialog.dismiss();
        // The theme is applied last, after the dialog has closed.
        refreshKeyboardTheme();
    }

    /**
     * Applies currentThemeName, then resets and notifies KeyboardManager so the keyboard rebuilds
     * with the new theme.
     */
    final void refreshKeyboardTheme() {
        applyThemeSelection();
        KeyboardManager.getInstance(appContext).reset(true);
        KeyboardManager.getInstance(appContext).notifyChanged();
    }

    /**
     * Switches UserThemeManager to currentThemeName and records the outcome. On success that name
     * is stored as the current theme; on failure the empty key is stored. Both cases set the
     * setting-changed flag and commit synchronously.
     */
    private void applyThemeSelection() {
        logDebug("----------[[resetThemeSelect]], mCurrentStartThemeName = " + currentThemeName);
        if (pendingThemeName != null) {
            UpgradeDictionary.StatisticsData.getInstance(appContext).usedThemeName = pendingThemeName;
        }
        if (!UserThemeManager.getInstance().switchTheme(currentThemeName, true)) {
            logDebug(" --------- pause the List activity -------------- switch theme failed  ");
            prefsEditor.putString(appContext.getString(R.string.pref_theme_current_used), "");
            prefsEditor.putBoolean(appContext.getString(R.string.pref_setting_changed), true);
            prefsEditor.commit();
        } else {
            prefsEditor.putString(appContext.getString(R.string.pref_theme_current_used), currentThemeName);
            prefsEditor.putBoolean(appContext.getString(R.string.pref_setting_changed), true);
            prefsEditor.commit();
        }
    }

    private void initPreviewWindow() {
        if (previewWindow == null) {
            if (previewWindow == null) {
                previewWindow = new PopupWindow(appContext);
                previewWindow.setBackgroundDrawable(null);
            }
            previewContainer = (ThemeTabPreviewContainer) inflater.inflate(R.layout.theme_tab_preview_container, null);
            previewContainer.bindViews();
            previewContainer.setService(self);
            previewWindow.setContentView(previewContainer);
        }
    }

    /**
     * Toggles the floating preview. If the window is showing, it is dismissed. Otherwise it is
     * sized from the dp constants, centered horizontally, and placed at one third of the spare
     * height in landscape or one fifth in portrait. Example at density 2 on a 1080 x 1920 portrait
     * screen: 622 x 540 pixels at x = 229, y = 276.
     */
    final void showFloatPreviewWindow() {
        logDebug("showFloatPreviewWindow in");
        if (previewWindow != null) {
            if (previewWindow.isShowing()) {
                dismissPreview();
                return;
            }
            DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
            int orientation = appContext.getResources().getConfiguration().orientation;
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
            int windowWidth = (int) (previewWidthDp * displayMetrics.density);
            int windowHeight = (int) (previewHeightDp * displayMetrics.density);
            int x = (displayMetrics.widthPixels - windowWidth) / 2;
            int y = isLandscape ? (displayMetrics.heightPixels - windowHeight) / 3 : (displayMetrics.heightPixels - windowHeight) / 5;
            previewWindow.setWidth(windowWidth);
            previewWindow.setHeight(windowHeight);
            logDebug("[showFloatPreviewWindow] functionWindowWidth = " + windowWidth + "    functionWindowHeight = " + windowHeight);
            previewWindow.setAnimationStyle(R.style.theme_preview_animation_in);
            previewWindow.update();
            // The window needs rootView as its anchor, so nothing appears before createView has
            // run.
            if (appContext != null && rootView != null) {
                previewWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, x, y);
            }
        }
        logDebug("showFloatPreviewWindow out");
    }

    /**
     * Registered only once. Storage mount and eject broadcasts carry file: data URIs, so the
     * filter must name that scheme to match them.
     */
    private void registerMediaReceiver() {
        if (mediaReceiver == null) {
            mediaReceiver = new MediaReceiver(this);
            IntentFilter mediaFilter = new IntentFilter();
            mediaFilter.addAction("android.intent.action.MEDIA_EJECT");
            mediaFilter.addAction("android.intent.action.MEDIA_MOUNTED");
            mediaFilter.addDataScheme("file");
            appContext.registerReceiver(mediaReceiver, mediaFilter);
        }
    }

    /**
     * Copies each .ssf file in the assets root whose name is not already present in the sga
     * directory. The setting is cleared before copying, so an exception partway through ends the
     * loop, is only logged, and the copy is not retried on a later construction.
     */
    private void unzipAssetThemes() {
        scanningSsf = true;
        SettingManager.getInstance(appContext).setNeedUnzipAssetThemes(false);

        File ssfDir = new File("/sdcard/sogou/sga/");
        if (ssfDir.isDirectory() && ssfDir.exists()) {
            // Names already on storage are collected first, so existing files are neither
            // overwritten nor copied again.
            String[] existingFiles = ssfDir.list(new LoggingSsfFileFilter(this));
            ArrayList existingSsf = new ArrayList();
            for (String name : existingFiles) {
                existingSsf.add(name);
            }

            try {
                AssetManager assetManager = appContext.getAssets();
                String[] assetFiles = assetManager.list("");
                for (String assetFile : assetFiles) {
                    logDebug(">>>>>>>> asset contain ssf : " + assetFile);
                    if (!assetFile.endsWith(".ssf") || existingSsf.contains(assetFile)) continue;
                    logDebug(" >>>>> unzip a ssf file : " + assetFile + " in to /sdcard/sogou/sga/");
                    InputStream inputStream = appContext.getAssets().open(assetFile);
                    ZipUtil.outputFile(inputStream, "/sdcard/sogou/sga/", assetFile);
                    inputStream.close();
                }
            } catch (Exception e) {
                logDebug(e.getMessage());
            }
            scanningSsf = false;
        } else {
            logDebug("ssf scan dir is not exist ......");
        }
    }

    /**
     * Recycles the preview and thumbnail bitmaps of every item outside the visible row range. It
     * also recycles the ad image once the first visible row is past row 0, which means the ad
     * header has scrolled out of view.
     */
    private void recycleUnusedBitmaps() {
        if (themeItems != null) {
            for (int i = 0; i < themeItems.size(); ++i) {
                if (isOffscreenRow(i)) {
                    recycleThemeBitmaps((ThemeInfo) themeItems.get(i));
                }
            }
            if (adView != null && adDrawable != null && visibleStartRow > 0) {
                Bitmap bitmap = ((BitmapDrawable) adDrawable).getBitmap();
                bitmap.recycle();
                adDrawable = null;
            }
        }
    }

    /**
     * Detaches the holders from every child row currently attached to the list.
     */
    private void clearRowTags() {
        if (themeListView != null) {
            for (int i = 0; i < themeListView.getChildCount(); ++i) {
                recycleRowHolder(themeListView.getChildAt(i));
            }
        }
    }

    /**
     * The Vibrator service is fetched on first use and then kept.
     */
    private void vibrateOnce() {
        if (vibrator == null) {
            vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(vibratePattern, -1);
    }

    /**
     * Builds the tiles for one list row: one item view per column while the flat index rowIndex *
     * rowItemCount + i stays below themeCount, so the last row can be short. Example: with 10
     * themes and 4 per row, row 2 covers indices 8 and 9 and gets two tiles. Returns null if the
     * list view does not exist yet.
     */
    final ArrayList createRowItems(int rowIndex, View rowView, ArrayList holders) {
        if (themeListView == null) return null;
        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.theme_row_layout);
        ArrayList itemHolders = new ArrayList();
        logDebug("--- i = 0  position = " + rowIndex + "   mRowItemCounts = " + rowItemCount + "   (position * mRowItemCounts + i) = " + (rowItemCount * rowIndex + 0) + "   mThemeCount = " + themeCount);
        for (int i = 0; i < rowItemCount && rowItemCount * rowIndex + i < themeCount; ++i) {
            logDebug("   !!!!!  i = " + i + "  position = " + rowIndex + "   mRowItemCounts = " + rowItemCount + "   (position * mRowItemCounts + i) = " + (rowIndex * rowItemCount + i) + "   mThemeCount = " + themeCount);
            addThemeItemView(layout, itemHolders);
        }
        return itemHolders;
    }

    /**
     * Wraps each name that passes the filter in a ThemeFileInfo that also carries its directory. A
     * missing directory or a null listing gives an empty list, never null.
     */
    private List listThemeFiles(String path, FilenameFilter filter) {
        File dir = new File(path);
        List records = new ArrayList();
        if (dir.exists() && dir.isDirectory()) {
            String[] files = dir.list(filter);
            if (files != null) {
                for (String file : files) {
                    records.add(new ThemeFileInfo(this, file, path));
                }
            }
        }
        return records;
    }

    /**
     * Passes the bitmap to the preview container and then toggles the preview window, so a window
     * that is already showing closes instead of refreshing.
     */
    final void setDimCodeBitmap(Bitmap bitmap) {
        previewContainer.setDimCodeBitmap(bitmap);
        showFloatPreviewWindow();
    }

    /**
     * Writes the bitmap as a PNG at quality 100 to mergetheme/<outPath>.png, the same path that
     * showPreview and shareTheme check as a cache. A null bitmap writes nothing, and IO errors are
     * only printed.
     */
    private static void saveMergedPreview(Bitmap bm, String outPath) {
        File file = new File("/sdcard/sogou/sga/mergetheme/" + Environment.fileSeparator + outPath + ".png");
        if (bm != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The row's tag holds the ArrayList of ItemViewHolder objects built by createRowItems; each
     * holder releases its views, and the tag is cleared so the row no longer references them.
     */
    private void recycleRowHolder(View rowView) {
        if (rowView == null) return;
        ArrayList holders = (ArrayList) rowView.getTag();
        if (holders == null) return;
        for (Object holder : holders) {
            releaseHolder((ItemViewHolder) holder);
        }
        holders.clear();
        rowView.setTag(null);
    }

    /**
     * Binds preview images for visible rows whose holders are flagged. The flat index is (first
     * visible row + child offset) * rowItemCount + column, and a preview is decoded only when
     * needsPreviewLoad says so. After binding, bitmaps of off-screen rows are recycled.
     */
    final void loadVisibleThemes(AbsListView listView) {
        int firstVisible = listView.getFirstVisiblePosition();
        int lastVisible = listView.getLastVisiblePosition();
        // In portrait with the ad header shown, list position 0 is the header, so theme rows start
        // one position lower. Example: first visible position 3 is theme row 2, and with 4 tiles
        // per row, column 1 of that row is item 9.
        if (!landscape && adHeaderShown && adInfo != null) {
            firstVisible--;
        }
        for (int row = 0; row < lastVisible - firstVisible + 1 && row < listView.getChildCount(); ++row) {
            View rowView = listView.getChildAt(row);
            ArrayList holders = (ArrayList) rowView.getTag();
            if (holders == null) continue;
            for (int col = 0; col < holders.size(); ++col) {
                ItemViewHolder holder = (ItemViewHolder) holders.get(col);
                // The checked flag marks a holder that is still waiting for its image; it is
                // cleared after binding so later scroll passes skip the holder.
                if (!holder.isChecked()) continue;
                int index = (firstVisible + row) * rowItemCount + col;
                // Holders whose index is past the end of themeItems stay flagged.
                if (index < themeItems.size()) {
                    ThemeInfo theme = (ThemeInfo) themeItems.get(index);
                    if (needsPreviewLoad(theme)) {
                        loadPreviewImage(theme);
                    }
                    holder.setChecked(false);
                    adapter.bindPreview(holder.imageOne, theme);
                }
            }
        }
        recycleUnusedBitmaps();
    }

    /**
     * Shows a name on one or two lines. Names of up to six characters go straight into primary.
     * Longer names are cut where the text first becomes wider than nameWidthDp in pixels, and the
     * rest, up to a second cut of the same kind, goes into secondary. Any text beyond two lines is
     * not shown.
     */
    final void setSplitName(TextView primary, TextView secondary, String name) {
        secondary.setVisibility(View.GONE);
        if (name == null || name.length() <= nameSplitLength) {
            primary.setText(name);
            return;
        }
        logDebug("showName = " + name.length());
        // The Paint and the pixel limit are created once and reused, so the text size from the
        // first call applies to every later measurement.
        if (measurePaint == null) {
            measurePaint = new Paint();
            measurePaint.setTextSize(primary.getTextSize());
        }
        if (maxNameWidthPx == 0.0f) {
            maxNameWidthPx = nameWidthDp * appContext.getApplicationContext().getResources().getDisplayMetrics().density;
        }
        int splitIndex = measureNameBreak(name, 0);
        primary.setText(name.substring(0, splitIndex));
        if (splitIndex < name.length()) {
            secondary.setVisibility(View.VISIBLE);
            secondary.setText(name.substring(splitIndex, measureNameBreak(name, splitIndex)));
        }
    }

    /**
     * Decodes the ad picture from a file and sets it as the background of the ad image, sizing the
     * view to the bitmap's pixel width and height. A missing file, a directory or an image that
     * cannot be decoded leaves the view unchanged.
     */
    final void loadAdImage(String path) {
        if (adView != null) {
            ImageView adImage = (ImageView) adView.findViewById(R.id.theme_ad_imageview);
            File adFile = new File(path);
            if (!adFile.isDirectory() && adFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) return;
                adDrawable = new BitmapDrawable(bitmap);
                LinearLayout.LayoutParams dims = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                adImage.setLayoutParams(dims);
                adImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                adImage.setBackgroundDrawable(adDrawable);
            }
        }
    }

    /**
     * Deletes the package file, removes the entry at deletePosition from themeItems and lowers the
     * page and load counters to match. An empty or missing path does nothing. The list is hidden
     * while notifyDataSetChanged runs and then shown again.
     */
    final void deleteThemeFile(String path, int position) {
        if (path == null || path.equals("")) return;
        File file = new File(path);
        if (!file.exists()) return;
        // lastThemeName keeps only the file name after the last separator.
        lastThemeName = path.substring(path.lastIndexOf(Environment.fileSeparator) + 1);
        file.delete();
        themeItems.remove(deletePosition);
        --pageItemCount;
        --loadedCount;
        themeListView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        themeListView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the background and image drawables of a tile's views and nulls the references, so the
     * views no longer hold the bitmaps they showed.
     */
    private void releaseHolder(ItemViewHolder holder) {
        if (holder == null) return;
        holder.rootLayout.setBackgroundDrawable(null);
        holder.rootLayout = null;
        holder.imageOne.setBackgroundDrawable(null);
        holder.imageOne.setImageDrawable(null);
        holder.imageOne = null;
        holder.imageFour.setBackgroundDrawable(null);
        holder.imageFour = null;
        holder.imageTwo.setBackgroundDrawable(null);
        holder.imageTwo = null;
        holder.imageThree.setBackgroundDrawable(null);
        holder.imageThree = null;
    }

    /**
     * Maps a flat item position to its list row and tests that row against the visible range.
     * Example: with 4 tiles per row, position 9 is row 2, or row 3 in portrait with the ad header,
     * and it counts as off screen when visibleEndRow is 1.
     */
    final boolean isOffscreenRow(int position) {
        int row = position / rowItemCount;
        if (!landscape && adHeaderShown && adInfo != null) {
            row++;
        }
        return row < visibleStartRow || row > visibleEndRow;
    }

    /**
     * Inflates one tile that is itemWidth wide and centered, stores its views in a new
     * ItemViewHolder appended to lists, and adds the tile to the row layout.
     */
    private boolean addThemeItemView(View data, ArrayList lists) {
        View rawView = inflater.inflate(R.layout.theme_item, null);
        if (rawView != null) {
            RelativeLayout layout = (RelativeLayout) rawView.findViewById(R.id.theme_item_layout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            layout.setLayoutParams(params);
            ItemViewHolder holder = new ItemViewHolder(this);
            holder.rootLayout = layout;
            holder.imageOne = (ImageView) rawView.findViewById(R.id.square_preview);
            holder.imageTwo = (ImageView) rawView.findViewById(R.id.tag_install);
            holder.imageThree = (ImageView) rawView.findViewById(R.id.tag_recommend);
            holder.imageFour = (ImageView) rawView.findViewById(R.id.tag_delete);
            holder.titleText = (TextView) rawView.findViewById(R.id.theme_name);
            holder.subtitleText = (TextView) rawView.findViewById(R.id.theme_name_addition);
            lists.add(holder);
        }
        ((ViewGroup) data).addView(rawView);
        return true;
    }

    /**
     * Scans forward from startIndex for the first end index whose substring is wider than
     * maxNameWidthPx and returns the index just before it, which ends the longest prefix that
     * fits. If all the text fits, the result is name.length(). Example: if 7 characters fit but 8
     * do not, the loop stops at 8 and returns 7.
     */
    private int measureNameBreak(String name, int startIndex) {
        int i;
        for (i = startIndex; i <= name.length(); i++) {
            if (measurePaint.measureText(name.substring(startIndex, i)) > maxNameWidthPx) {
                break;
            }
        }
        return i - 1;
    }

    /**
     * Installs a theme package named by an incoming intent's data URI. The path is cut to start at
     * /sdcard/, /mnt/ or /storage/; for example, the content path /external/storage/x.ssf becomes
     * /storage/x.ssf. A missing file returns false. The method returns true only after the install
     * service has been started.
     */
    private boolean handleIncomingIntent(Intent rawIntent) {
        boolean good = false;
        Uri data = rawIntent.getData();
        String path = "";
        if (data != null && data.toString().length() > 0) {
            String scheme = data.getScheme();
            if ("file".equals(scheme)) {
                path = data.getPath();
            } else if ("content".equals(scheme)) {
                path = data.getPath();
            }
        }
        int pathStart = path.indexOf("/sdcard/");
        if (pathStart == -1) pathStart = path.indexOf("/mnt/");
        if (pathStart == -1) pathStart = path.indexOf("/storage/");
        if (pathStart != -1) {
            path = path.substring(pathStart);
            if (!new File(path).exists()) {
                return good;
            }
            // Messages 8 and 9 are posted once the file is known to exist, whether or not its path
            // ends in .ssf.
            uiHandler.sendEmptyMessage(8);
            uiHandler.sendEmptyMessage(9);
            if (!path.equals("") && path.endsWith(".ssf")) {
                // The package is copied to the staging file before the original is moved into the
                // sga directory with the mv command, so the service reads the staged copy; a
                // failed move is ignored.
                if (prepareTmpTheme(path)) {
                    lastThemeName = path.substring(path.lastIndexOf(Environment.fileSeparator) + 1);
                    try {
                        String[] cmd = {"mv", path, "/sdcard/sogou/sga/"};
                        Runtime.getRuntime().exec(cmd);
                    } catch (Exception e) {
                        // Silently ignore file move failures
                    }
                    installDialog.setMessage(appContext.getString(R.string.msg_theme_insatlling));
                    installDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                    installDialog.show();
                    // The install dialog's positive button is disabled while the service works.
                    if (installDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                        installDialog.getButton(DialogInterface.BUTTON_POSITIVE).setClickable(false);
                        installDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                    // installingName is the file's base name, for example blue for
                    // /sdcard/Download/blue.ssf.
                    installingName = path.substring(path.lastIndexOf(Environment.fileSeparator) + 1, path.lastIndexOf(".ssf"));
                    Intent install = new Intent(appContext, InstallThemeService.class);
                    install.putExtra(extraTargetPath, Environment.customThemeDirPath);
                    install.putExtra(extraResolution, Environment.sysResolution);
                    install.setDataAndType(Uri.parse("/sdcard/sogou/sga/tmp/" + pcThemeName + ".ssf"), installAction);
                    // Installs started from an intent send index -1, while installTheme sends 0.
                    install.putExtra(extraIndex, -1);
                    logDebug("      send broad cast intent");
                    appContext.startService(install);
                    good = true;
                } else {
                    good = false;
                }
            } else {
                good = false;
            }
        }
        return good;
    }

    /**
     * Returns true and records the name when it has not been seen in this refresh, and false for a
     * repeat; the list is created on first use because refreshThemeList sets it to null.
     */
    private boolean addNameIfAbsent(String name) {
        if (seenThemeNames == null) {
            seenThemeNames = new ArrayList();
        }
        boolean added = false;
        if (!seenThemeNames.contains(name)) {
            seenThemeNames.add(name);
            added = true;
        }
        return added;
    }

    /**
     * Deletes any earlier staged copy, creates the tmp folder and copies the package to the
     * staging name. The result is whether CustomThemeManager.copyFile succeeded, and both callers
     * start the service only when it is true.
     */
    private boolean prepareTmpTheme(String path) {
        File staging = new File("/sdcard/sogou/sga/tmp/" + pcThemeName + ".ssf");
        if (staging.exists()) {
            staging.delete();
        }
        File tmpDir = new File("/sdcard/sogou/sga/tmp/");
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        return CustomThemeManager.getInstance(appContext).copyFile(path, "/sdcard/sogou/sga/tmp/" + pcThemeName + ".ssf");
    }

    /**
     * Opens the URL in the stock browser package when that package has a launch intent, otherwise
     * in whatever app handles a VIEW intent. FLAG_ACTIVITY_NEW_TASK is required because the
     * activity is started from the application context. The open is then reported through
     * themeConnection; any exception is swallowed, and a failed open also skips the report.
     */
    final void openUrlInBrowser(String url) {
        try {
            Uri data = Uri.parse(url);
            PackageManager pm = appContext.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage("com.android.browser");
            if (intent != null) {
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(data);
            } else {
                intent = new Intent("android.intent.action.VIEW", data);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            themeConnection.reportBrowserOpened();
        } catch (Exception ex) {
            // ignore
        }

    }

    /**
     * Does nothing; callers still build the message strings they pass in.
     */
    final void logDebug(String msg) {
        // Debug logging is disabled.
    }

    /**
     * Returns true only when previewFile and folder both name existing regular files under
     * theme.path. Otherwise the recommend-ready setting is cleared and false is returned.
     */
    private boolean isThemeFilesValid(ThemeInfo theme) {
        boolean isValid = true;
        String previewPath = theme.path + theme.previewFile;
        String folderPath = theme.path + theme.folder;
        File previewFile = new File(previewPath);
        File folderFile = new File(folderPath);

        // Validate theme file integrity
        if (previewFile.isDirectory() || !previewFile.exists() || folderFile.isDirectory() || !folderFile.exists()) {
            SettingManager.getInstance(appContext).setThemeRecommendReady(false);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Fills fields from the [General] section of the package's skin.ini or Skin.ini. The entry is
     * opened twice because charset detection consumes the first stream; the second stream is
     * rewritten to a temporary ini file in the detected charset and then parsed. previewUrl
     * receives skin_author, description receives skin_id, and previewFile falls back from
     * preview_square to Scheme_V2 zhongwen_pic and then to Scheme_V1 pic.
     */
    private void readThemeInfo(ThemeInfo theme) {
        InputStream is;
        File themeFile = new File(theme.path);
        String defaultName = appContext.getString(R.string.msg_default_value_theme);
        if (!themeFile.exists()) {
            return;
        }
        try {
            ZipFile src = new ZipFile(themeFile);
            ZipEntry skinEntry = src.getEntry("skin.ini");
            if (skinEntry == null) {
                skinEntry = src.getEntry("Skin.ini");
            }
            if (skinEntry != null) {
                // Detect encoding
                is = src.getInputStream(skinEntry);
                String encoding = CustomThemeExtractor.getCharsetEncoding(is);
                is = src.getInputStream(skinEntry);
                String tmpIni = "/sdcard/sogou/sga/tmp.ini";
                CustomThemeExtractor.transferCharset(is, encoding, tmpIni, null);
                INIFile ini = new INIFile(tmpIni);

                theme.name = ThemeUtils.getText(ini, "General", "skin_name", defaultName);
                theme.previewUrl = ThemeUtils.getText(ini, "General", "skin_author", defaultName);
                theme.description = ThemeUtils.getText(ini, "General", "skin_id", theme.description);
                theme.previewFile = ThemeUtils.getText(ini, "General", "preview_square", null);
                if (theme.previewFile == null || theme.previewFile.trim().equals("")) {
                    theme.previewFile = ThemeUtils.getText(ini, "Scheme_V2", "zhongwen_pic", null);
                }
                if (theme.previewFile == null || theme.previewFile.trim().equals("")) {
                    theme.previewFile = ThemeUtils.getText(ini, "Scheme_V1", "pic", null);
                }
            }
            src.close();

            // The temporary tmp.ini is deleted after parsing; loadCandidatePreview writes to the
            // same path.
            File tmpFile = new File("/sdcard/sogou/sga/tmp.ini");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        } catch (Exception e) {
            // Any failure is only printed; fields set before the failure stay set, and a package
            // without skin.ini keeps whatever values the caller assigned.
            e.printStackTrace();
        }
    }

    /**
     * Decodes the tile preview from the package entry named by previewFile into previewDrawable,
     * unless a preview is already set. A bounds-only decode first reads the image size, then
     * BitmapUtil decodes a second stream for a target of fractionBase / 4. The name is lower-cased
     * first; if no entry matches, the part after the first dot is upper-cased and tried, so
     * preview.png becomes preview.PNG. previewFile keeps the last form tried.
     */
    final void loadPreviewImage(ThemeInfo theme) {
        Bitmap bm;
        if (theme.previewDrawable != null) return;
        InputStream inputStream;
        File file = new File(theme.path);
        if (!file.exists()) return;
        try {
            ZipFile zipFile = new ZipFile(file);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            if (theme.previewFile == null || theme.previewFile.trim().equals("")) {
            } else {
                theme.previewFile = theme.previewFile.trim().toLowerCase();
                ZipEntry entry = zipFile.getEntry(theme.previewFile);
                if (entry != null) {
                    inputStream = zipFile.getInputStream(entry);
                    BitmapFactory.decodeStream(inputStream, null, opts);
                    int desiredSize = Environment.fractionBase / 4;
                    try {
                        bm = BitmapUtil.decodeFileStream(zipFile.getInputStream(entry), desiredSize, opts.outWidth, opts.outHeight);
                    } catch (Exception e) {
                        bm = null;
                    }
                    if (bm != null) {
                        theme.previewDrawable = new BitmapDrawable(bm);
                    }
                } else { // if entry is null
                    int extIdx = theme.previewFile.indexOf(46);
                    theme.previewFile = theme.previewFile.substring(0, extIdx + 1) +
                            theme.previewFile.substring(extIdx + 1).toUpperCase();
                    entry = zipFile.getEntry(theme.previewFile);
                    if (entry != null) {
                        inputStream = zipFile.getInputStream(entry);
                        BitmapFactory.decodeStream(inputStream, null, opts);
                        int desiredSize = Environment.fractionBase / 4;
                        try {
                            bm = BitmapUtil.decodeFileStream(zipFile.getInputStream(entry), desiredSize, opts.outWidth, opts.outHeight);
                        } catch (Exception e) {
                            bm = null;
                        }
                        if (bm != null) {
                            theme.previewDrawable = new BitmapDrawable(bm);
                        }

                    }
                }
            }
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the candidate-bar thumbnail into thumbnailDrawable for themes that are not packaged.
     * It tries the skin.ini keys preview_comp in [General], then pic in [Scheme_H1], then
     * pinyin_pic in [Scheme_H2]; each name is tried lower-cased and then with an upper-cased
     * extension, and the first one that decodes ends the search. Only a lower-case skin.ini entry
     * is read here. theme.folder ends up holding the last name tried.
     */
    final void loadCandidatePreview(ThemeInfo theme) {
        Bitmap bm = null;
        if (theme.packaged) return;
        InputStream inputStream;
        File file = new File(theme.path);
        if (!file.exists()) return;
        try {
            ZipFile zipFile = new ZipFile(file);
            ZipEntry skinIniEntry = zipFile.getEntry("skin.ini");
            if (skinIniEntry != null) {
                String encoding = CustomThemeExtractor.getCharsetEncoding(zipFile.getInputStream(skinIniEntry));
                String tmpIniPath = "/sdcard/sogou/sga/tmp.ini";
                CustomThemeExtractor.transferCharset(zipFile.getInputStream(skinIniEntry), encoding, tmpIniPath, null);
                INIFile ini = new INIFile(tmpIniPath);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                theme.folder = ThemeUtils.getText(ini, "General", "preview_comp", null);
                // A blank preview_comp leaves bm null, which sends control to the Scheme_H1
                // attempt below.
                if (theme.folder == null || theme.folder.trim().equals("")) {
                } else if (theme.folder == null || theme.folder.trim().equals("")) {
                } else {
                    theme.folder = theme.folder.trim().toLowerCase();
                    ZipEntry previewEntry = zipFile.getEntry(theme.folder);
                    if (previewEntry != null) {
                        inputStream = zipFile.getInputStream(previewEntry);
                        BitmapFactory.decodeStream(inputStream, null, opts);
                        int desiredSize = Environment.fractionBase / 4;
                        try {
                            bm = BitmapUtil.decodeFileStream(zipFile.getInputStream(previewEntry), desiredSize, opts.outWidth, opts.outHeight);
                        } catch (Exception e) {
                            bm = null;
                        }
                        if (bm != null) {
                            theme.thumbnailDrawable = new BitmapDrawable(bm);
                        }
                    } else { // if entry is null
                        int extIdx = theme.folder.indexOf(46);
                        theme.folder = theme.folder.substring(0, extIdx + 1) +
                                theme.folder.substring(extIdx + 1).toUpperCase();
                        previewEntry = zipFile.getEntry(theme.folder);
                        if (previewEntry != null) {
                            inputStream = zipFile.getInputStream(previewEntry);
                            BitmapFactory.decodeStream(inputStream, null, opts);
                            int desiredSize = Environment.fractionBase / 4;
                            try {
                                bm = BitmapUtil.decodeFileStream(zipFile.getInputStream(previewEntry), desiredSize, opts.outWidth, opts.outHeight);
                            } catch (Exception e) {
                                bm = null;
                            }
                            if (bm != null) {
                                theme.thumbnailDrawable = new BitmapDrawable(bm);
                            }
                        }
                    }
                }
                // Each fallback runs only while no bitmap has been decoded.
                if (bm == null) {
                    theme.folder = ThemeUtils.getText(ini, "Scheme_H1", "pic", null);
                    if (theme.folder == null || theme.folder.trim().equals("")) {
                    } else {
                        theme.folder = theme.folder.trim().toLowerCase();
                        ZipEntry previewEntry = zipFile.getEntry(theme.folder);
                        if (previewEntry != null) {
                            inputStream = zipFile.getInputStream(previewEntry);
                            BitmapFactory.decodeStream(inputStream, null, opts);
                            int desiredSize = Environment.fractionBase / 4;
                            try {
                                bm = BitmapUtil.decodeFileStream(zipFile.getInputStream(previewEntry), desiredSize, opts.outWidth, opts.outHeight);
                            } catch (Exception e) {
                                bm = null;
                            }
                            if (bm != null) {
                                theme.thumbnailDrawable = new BitmapDrawable(bm);
                            }
                        } else { // if entry is null
                            int extIdx = theme.folder.indexOf(46);
                            theme.folder = theme.folder.substring(0, extIdx + 1) +
                                    theme.folder.substring(extIdx + 1).toUpperCase();
                            previewEntry = zipFile.getEntry(theme.folder);
                            if (previewEntry != null) {
                                inputStream = zipFile.getInputStream(previewEntry);
                                BitmapFactory.decodeStream(inputStream, null, opts);
                                int desiredSize = Environment.fractionBase / 4;
                                try {
                                    bm = BitmapUtil.decodeFileStream(zipFile.getInputStream(previewEntry), desiredSize, opts.outWidth, opts.outHeight);
                                } catch (Exception e) {
                                    bm = null;
                                }
                                if (bm != null) {
                                    theme.thumbnailDrawable = new BitmapDrawable(bm);
                                }
                            }
                        }
                    }
                }
                if (bm == null) {
                    theme.folder = ThemeUtils.getText(ini, "Scheme_H2", "pinyin_pic", null);
                    if (theme.folder == null || theme.folder.trim().equals("")) {
                    } else {
                        theme.folder = theme.folder.trim().toLowerCase();
                        ZipEntry previewEntry = zipFile.getEntry(theme.folder);
                        if (previewEntry != null) {
                            inputStream = zipFile.getInputStream(previewEntry);
                            BitmapFactory.decodeStream(inputStream, null, opts);
                            int desiredSize = Environment.fractionBase / 4;
                            try {
                                bm = BitmapUtil.decodeFileStream(zipFile.getInputStream(previewEntry), desiredSize, opts.outWidth, opts.outHeight);
                            } catch (Exception e) {
                                bm = null;
                            }
                            if (bm != null) {
                                theme.thumbnailDrawable = new BitmapDrawable(bm);
                            }
                        } else { // if entry is null
                            int extIdx = theme.folder.indexOf(46);
                            theme.folder = theme.folder.substring(0, extIdx + 1) +
                                    theme.folder.substring(extIdx + 1).toUpperCase();
                            previewEntry = zipFile.getEntry(theme.folder);
                            if (previewEntry != null) {
                                inputStream = zipFile.getInputStream(previewEntry);
                                BitmapFactory.decodeStream(inputStream, null, opts);
                                int desiredSize = Environment.fractionBase / 4;
                                try {
                                    bm = BitmapUtil.decodeFileStream(zipFile.getInputStream(previewEntry), desiredSize, opts.outWidth, opts.outHeight);
                                } catch (Exception e) {
                                    bm = null;
                                }
                                if (bm != null) {
                                    theme.thumbnailDrawable = new BitmapDrawable(bm);
                                }
                            }
                        }
                    }
                }
            }
            zipFile.close();
            File tmpIniFile = new File("/sdcard/sogou/sga/tmp.ini");
            if (tmpIniFile.exists()) {
                tmpIniFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts installing a theme. A null path posts message 2. The built-in entry, whose path is a
     * fixed name under Environment.themeDirPath, needs no package: the empty key is selected and
     * finishInstall runs at once. Any other path sets currentThemeName to the file's base name,
     * stages the package and starts InstallThemeService. pendingIndex and pendingRow are recorded
     * so that finishInstall can mark the tile.
     */
    final void installTheme(ThemeInfo theme) {
        String path = theme.path;
        if (path == null) {
            uiHandler.sendEmptyMessage(2);
            return;
        }
        if (path.equals(Environment.themeDirPath + "sogou")) {
            currentThemeName = "";
            pendingIndex = theme.position;
            pendingRow = theme.row;
            finishInstall();
        } else {
            Intent install = new Intent(appContext, InstallThemeService.class);
            currentThemeName = path.substring(path.lastIndexOf(Environment.fileSeparator) + 1, path.lastIndexOf(".ssf"));
            if (prepareTmpTheme(path)) {
                install.putExtra(extraTargetPath, Environment.customThemeDirPath);
                install.putExtra(extraResolution, Environment.sysResolution);
                install.setDataAndType(Uri.parse("/sdcard/sogou/sga/tmp/" + pcThemeName + ".ssf"), installAction);
                install.putExtra(extraIndex, 0);
                if (!theme.pending) {
                    install.putExtra(extraAssets, false);
                } else {
                    install.putExtra(extraAssets, true);
                }
                logDebug("      send broad cast intent to start services");
                pendingIndex = theme.position;
                pendingRow = theme.row;
                appContext.startService(install);
            }
        }
    }

    /**
     * True for themes that are not packaged and have a non-empty key, when the preview is missing
     * or its bitmap was recycled. Entries with an empty key, as recommended and built-in themes
     * get, are never decoded through this check.
     */
    final boolean needsPreviewLoad(ThemeInfo theme) {
        if (!theme.packaged && !theme.key.equals("")) {
            if (theme.previewDrawable == null || ((BitmapDrawable) theme.previewDrawable).getBitmap().isRecycled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds the ListView inside rootView to a new adapter and attaches the shared scroll and touch
     * listeners; the touch listener wraps the scroll listener.
     */
    private void initThemeList() {
        logDebug("----initThemeList---mThemeCount = " + themeCount + "   mRowItemCounts = " + rowItemCount + "    mRowCounts = " + rowCount);
        themeListView = (ListView) rootView.findViewById(R.id.theme_list);
        adapter = new ThemeListAdapter(this, appContext);
        themeListView.setAdapter(adapter);
        themeListView.setOnScrollListener(scrollListener);
        themeListView.setOnTouchListener(touchListener);
    }

    /**
     * Recycles both bitmaps of one theme and nulls both drawables in every case, so
     * needsPreviewLoad will ask for a fresh decode later.
     */
    private void recycleThemeBitmaps(ThemeInfo theme) {
        if (theme != null) {
            BitmapDrawable drawable;
            Bitmap bm;
            if (theme.previewDrawable != null) {
                drawable = (BitmapDrawable) theme.previewDrawable;
                bm = drawable.getBitmap();
                bm.recycle();
            }
            theme.previewDrawable = null;
            if (theme.thumbnailDrawable != null) {
                drawable = (BitmapDrawable) theme.thumbnailDrawable;
                bm = drawable.getBitmap();
                bm.recycle();
            }
            theme.thumbnailDrawable = null;
        }
    }

    /**
     * Inflates a new refresh layout on each call and keeps the most recent one in refreshView.
     */
    final View createRefreshView() {
        refreshView = inflater.inflate(R.layout.theme_manager_refresh_layout, null);
        return refreshView;
    }

    /**
     * Inflates the ad tile. The picture path is the ad directory plus the last path segment of
     * picUrl, so a URL ending in /pics/ad1.png gives ad1.png. The bitmap is loaded only when no ad
     * drawable is cached. adInfo must be non-null before this is called.
     */
    final View createAdView() {
        logDebug("[THEME_ITEM_ADVERTISEMENT_VALUE] adName = " + adInfo.name + "  picurl = " + adInfo.picUrl + "   adurl = " + adInfo.adUrl);
        adView = inflater.inflate(R.layout.theme_ad_item, null);
        if (adView != null) {
            ImageView adImage = (ImageView) adView.findViewById(R.id.theme_ad_imageview);
            adPicPath = Environment.themeAdvertisementDir + adInfo.picUrl.substring(adInfo.picUrl.lastIndexOf(47) + 1);
            if (adDrawable == null) {
                loadAdImage(adPicPath);
            }
            adImage.setOnClickListener(new ThemeDetailClickListener(this));
            return adView;
        }
        return null;
    }

    /**
     * Looks up the control bar and its four buttons, giving each button a label, white text and
     * its own click listener.
     */
    private void initControlButtons() {
        controlView = (RelativeLayout) rootView.findViewById(R.id.theme_manager_control_view);
        firstPageButton = (ImageTextButton) rootView.findViewById(R.id.theme_manager_button_firstpage);
        firstPageButton.setText(appContext.getString(R.string.title_theme_manager_button_firstpage));
        firstPageButton.setColor(appContext.getResources().getColor(R.color.white));
        firstPageButton.setOnClickListener(new FirstPageClickListener(this));
        groupButton = (ImageTextButton) rootView.findViewById(R.id.theme_manager_button_group);
        groupButton.setText(appContext.getString(R.string.title_theme_manager_button_group));
        groupButton.setColor(appContext.getResources().getColor(R.color.white));
        groupButton.setOnClickListener(new GroupPageClickListener(this));
        rankButton = (ImageTextButton) rootView.findViewById(R.id.theme_manager_button_rank);
        rankButton.setText(appContext.getString(R.string.title_theme_manager_button_rank));
        rankButton.setColor(appContext.getResources().getColor(R.color.white));
        rankButton.setOnClickListener(new RankPageClickListener(this));
        searchButton = (ImageTextButton) rootView.findViewById(R.id.theme_manager_button_search);
        searchButton.setText(appContext.getString(R.string.title_theme_manager_button_search));
        searchButton.setColor(appContext.getResources().getColor(R.color.white));
        searchButton.setOnClickListener(new SearchPageClickListener(this));
    }

    /**
     * Clears the cancel and loaded flags, then runs ThemeResolutionRefresher on a new thread kept
     * in loadThread, so that pause, tab hide and release can interrupt it.
     */
    final void startLoading() {
        loadCancelled = false;
        allLoaded = false;
        loadThread = new Thread(new ThemeResolutionRefresher(this));
        loadThread.start();
    }

    /**
     * Runs ThemeListRefresher on a new thread without resetting loadCancelled or allLoaded, unlike
     * startLoading.
     */
    final void startLoadTask() {
        loadThread = new Thread(new ThemeListRefresher(this));
        loadThread.start();
    }

    /**
     * Rebuilds allThemes in display order: recommended themes first, then the entries from the
     * theme directory, then the first page of local .ssf files. Counters and duplicate tracking
     * are reset first. Message 10 with arg1 1 is posted before loading, and loadLocalThemeFiles
     * posts message 10 with arg1 2 at the end. Always returns true.
     */
    final boolean refreshThemeList() {
        boolean refreshed = true;
        loadedCount = 0;
        pageItemCount = 0;
        themeCount = 0;
        seenThemeNames = null;
        Message loadMsg = new Message();
        loadMsg.what = 10;
        loadMsg.arg1 = 1;
        uiHandler.sendMessage(loadMsg);
        // The old list is cleared before it is replaced, so a list object already handed to
        // uiHandler is emptied as well.
        if (allThemes != null) {
            allThemes.clear();
        }
        allThemes = null;
        allThemes = new ArrayList();
        if (isAdEnabled()) {
            adHeaderShown = loadAdInfo();
        }
        if (isRecommendEnabled()) {
            loadRecommendThemes();
        }
        // UserThemeManager reloads its themes before loadUserThemes queries its configs.
        UserThemeManager.getInstance().reloadThemes();
        loadUserThemes();
        loadLocalThemeFiles();
        return refreshed;
    }

    /**
     * Adds one packaged entry for each recommended theme read from the recommend XML. If any entry
     * fails isThemeFilesValid, allThemes is cleared, the counters return to 0 and loading stops,
     * so either all recommended themes show or none do. The connection and the list are dropped at
     * the end, so the next refresh reads them again.
     */
    private void loadRecommendThemes() {
        if (recommendConnection == null) {
            recommendConnection = new InternetConnection(appContext, Environment.themeRecommendDirPath + Environment.themeRecommendXmlName);
        }
        if (recommendThemes == null) {
            recommendThemes = recommendConnection.getRecommendThemes();
        }
        if (recommendThemes == null) {
            recommendConnection = null;
            recommendThemes = null;
        } else {
            for (Object obj : recommendThemes) {
                RecommendTheme theme = (RecommendTheme) obj;
                logDebug("[refreshRecommendTheme] showname = " + theme.showName + "  squarePicUrl = " + theme.squarePicUrl + "   candidatePicUrl = " + theme.candidatePicUrl + "   ssfurl = " + theme.ssfUrl);
                ThemeInfo themeInfo = new ThemeInfo();
                themeInfo.path = Environment.themeRecommendDirPath;
                themeInfo.key = "";
                themeInfo.name = theme.showName;
                // Picture names are the last URL segment after '/'; previewUrl holds the author,
                // and author holds the .ssf download URL that downloadTheme opens.
                themeInfo.previewFile = theme.squarePicUrl.substring(theme.squarePicUrl.lastIndexOf(47) + 1);
                themeInfo.folder = theme.candidatePicUrl.substring(theme.candidatePicUrl.lastIndexOf(47) + 1);
                themeInfo.previewUrl = theme.author;
                themeInfo.author = theme.ssfUrl;
                // packaged marks a theme that exists only as a download link: needsPreviewLoad and
                // loadCandidatePreview skip it, and downloadTheme acts only on it.
                themeInfo.packaged = true;
                if (!isThemeFilesValid(themeInfo)) {
                    if (allThemes == null) {
                        allThemes = new ArrayList();
                    } else {
                        allThemes.clear();
                        themeCount = 0;
                        pageItemCount = 0;
                    }
                    recommendConnection = null;
                    recommendThemes = null;
                    return;
                } else {
                    if (allThemes == null) {
                        allThemes = new ArrayList();
                    }
                    allThemes.add(themeInfo);
                    ++themeCount;
                    ++pageItemCount;
                    continue;
                }
            }
            recommendConnection = null;
            recommendThemes = null;
        }
    }

    /**
     * Adds one entry for each theme-directory listing that passes ssfFilter and whose name lacks
     * the custom-theme marker. Each entry is filled from UserThemeManager's empty-key config and
     * gets the empty key. Each entry also counts toward loadedCount, which shifts the file index
     * used by loadLocalThemeFiles. Always returns true.
     */
    private boolean loadUserThemes() {
        boolean refreshed = true;
        List themeFiles = listThemeFiles(Environment.themeDirPath, ssfFilter);
        for (Iterator iter = themeFiles.iterator(); iter.hasNext();) {
            String filename = ((ThemeFileInfo) iter.next()).fileName;
            if (!filename.contains("sogou_custom")) {
                ThemeInfo theme = new ThemeInfo();
                theme.path = Environment.themeDirPath + filename;
                // An empty current key means the built-in theme is in use, so this entry is
                // flagged installed.
                if (currentThemeName.equals("")) {
                    theme.installed = true;
                }
                ThemeConfig builtInTheme = UserThemeManager.getInstance().getThemeConfig("");
                if (builtInTheme != null) {
                    theme.name = builtInTheme.getName();
                    theme.key = "";
                    theme.rawName = "";
                    theme.previewUrl = builtInTheme.getAuthor();
                    theme.version = builtInTheme.getVersion();
                    theme.protocol = builtInTheme.getProtocol();
                    theme.previewFile = builtInTheme.getPreview();
                    theme.updatable = builtInTheme.isGesture();
                    theme.folder = builtInTheme.getCandidatePreview();
                    theme.author = appContext.getString(R.string.theme_web_url_firstpage);
                }
                if (allThemes == null) {
                    allThemes = new ArrayList();
                }
                allThemes.add(theme);
                ++themeCount;
                ++loadedCount;
                ++pageItemCount;
            }
        }
        return refreshed;
    }

    /**
     * Loads one page of local packages. It lists .ssf files in six fixed folders, sorts them with
     * DescendingRecordComparator, and adds entries until pageItemCount reaches a multiple of
     * pageSize, the files run out, or loading is cancelled. Each call lists and sorts again, then
     * resumes at loadedCount. Results reach uiHandler as message 3 and message 10 with arg1 2.
     */
    final void loadLocalThemeFiles() {
        String[] dirPaths = {"/sdcard/sogou/sga/", Environment.downloadDirPath, "/sdcard/UCDownloads/", "/sdcard/download/", "/sdcard/", "/storage/sdcard0/Download/"};
        List themeFiles = null;
        String[] pathArray = dirPaths;
        int pathCount = dirPaths.length;
        for (int i = 0; i < pathCount; i++) {
            String path = pathArray[i];
            if (themeFiles == null) {
                themeFiles = listThemeFiles(path, themeFileFilter);
            } else {
                themeFiles.addAll(listThemeFiles(path, themeFileFilter));
            }
        }
        int themeTotalSize = 0;
        if (themeFiles != null) {
            Collections.sort(themeFiles, new DescendingRecordComparator(this));
            // The total is the file count plus one for the entry that loadUserThemes counted in
            // loadedCount. With one such entry, loadedCount starts at 1 and the first file read is
            // index 0. Example: 5 files give a total of 6, and the loop ends once loadedCount
            // reaches 6.
            themeTotalSize = themeFiles.size() + 1;
            logDebug("--------------------themeTotalSize = " + themeTotalSize + "    mNumberOfRefreshed = " + loadedCount);
            // The page condition is tested after each file, so every call handles at least one
            // file. Example: with pageSize 18 and 3 entries already added, unique files are added
            // until pageItemCount reaches 18, which is 15 more.
            do {
                if (loadCancelled) break;
                if (loadedCount >= themeTotalSize) break;

                    ThemeFileInfo record = (ThemeFileInfo) themeFiles.get(loadedCount - 1);
                    String fileName = record.fileName;
                    String filePath = record.directory;
                    String baseName = fileName.substring(0, fileName.lastIndexOf(".ssf"));
                    ThemeInfo theme = new ThemeInfo();
                    if (baseName.equals(currentThemeName)) {
                        theme.installed = true;
                    }
                    theme.path = filePath + fileName;
                    theme.name = baseName;
                    theme.key = baseName;
                    theme.rawName = fileName;
                    // Local files get protocol 5 and use their base name as both name and key,
                    // until readThemeInfo replaces the name with the one from skin.ini.
                    theme.protocol = 5;
                    // Files whose name contains android_internal_ use the first-page web URL as
                    // their share link.
                    if (fileName.contains("android_internal_")) {
                        theme.author = appContext.getString(R.string.theme_web_url_firstpage);
                    }

                    readThemeInfo(theme);
                    // Duplicates are judged by display name after skin.ini has been read, so two
                    // files with different file names can collide.
                    boolean uniq = addNameIfAbsent(theme.name);
                    if (uniq) {
                        if (allThemes == null) {
                            allThemes = new ArrayList();
                        }
                        allThemes.add(theme);
                        ++themeCount;
                        ++pageItemCount;
                    } else if (theme.installed && allThemes != null) {
                        // A duplicate that is the installed theme replaces the earlier entry with
                        // the same name in allThemes. If that entry was handed out on an earlier
                        // page and is no longer in allThemes, the matching item in themeItems is
                        // flagged installed and its key is stored as the current theme instead.
                        int i;
                        for (i = allThemes.size() - 1; i >= 0; i--) {
                            if (((ThemeInfo) allThemes.get(i)).name.equals(theme.name)) {
                                allThemes.remove(i);
                                allThemes.add(theme);
                                break;
                            }
                        }
                        if (i < 0 && themeItems != null) {
                            for (int j = themeItems.size() - 1; j >=0; j--) {
                                if (((ThemeInfo) themeItems.get(j)).name.equals(theme.name)) {
                                    currentThemeName = ((ThemeInfo) themeItems.get(j)).key;
                                    prefsEditor.putString(appContext.getString(R.string.pref_theme_current_used), currentThemeName);
                                    prefsEditor.commit();
                                    ((ThemeInfo) themeItems.get(j)).installed = true;
                                    break;
                                }
                            }
                        }
                    }
                    // loadedCount advances for every file, unique or not, but pageItemCount only
                    // for added entries, so duplicates do not fill the page.
                    ++loadedCount;
            } while (pageItemCount % pageSize != 0);
        }
        uiHandler.sendEmptyMessage(3);
        Message loadMsg = new Message();
        loadMsg.what = 10;
        loadMsg.arg1 = 2;
        loadMsg.obj = allThemes;
        uiHandler.sendMessage(loadMsg);
        // allLoaded is set only when every file has been consumed.
        if (loadedCount == themeTotalSize) {
            allLoaded = true;
        }
        // The statistic records the total, including the extra one.
        UpgradeDictionary.StatisticsData.getInstance(appContext).localThemeCount = themeTotalSize;
    }

    private boolean isRecommendEnabled() {
        return SettingManager.getInstance(appContext).isRecommendThemeEnabled();
    }

    private boolean isAdEnabled() {
        return SettingManager.getInstance(appContext).isThemeAdEnabled();
    }

    /**
     * Fetches the ad info once and keeps it; later calls reuse the cached adInfo. Returns whether
     * ad info is present, and refreshThemeList stores that result in adHeaderShown.
     */
    private boolean loadAdInfo() {
        if (adConnection == null) {
            adConnection = new InternetConnection(appContext, Environment.themeAdvertisementDir + Environment.themeAdvertisementXmlName);
        }
        if (adInfo == null) {
            adInfo = adConnection.getAdInfo();
        }
        if (adInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Flips edit mode and redraws every row by hiding the list while notifyDataSetChanged runs,
     * then gives a short vibration.
     */
    final void toggleEditMode() {
        editMode = !editMode;
        refreshRequested = false;
        themeListView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        themeListView.setVisibility(View.VISIBLE);
        vibrateOnce();
    }

    /**
     * Builds the delete confirmation dialog on the host context. The positive button uses
     * ThemeApplyClickListener, the negative button does nothing, and a key listener is attached.
     */
    private void initDeleteDialog() {
        deleteDialog = SettingManager.getInstance(appContext).createAlertDialog(hostContext);
        deleteDialog.setIcon(R.drawable.logo);
        deleteDialog.setTitle(appContext.getString(R.string.title_theme_manager_delete));
        deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, appContext.getString(R.string.btn_yes), new ThemeApplyClickListener(this));
        deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, appContext.getString(R.string.btn_no), new DialogNoopClickListener(this));
        deleteDialog.setOnKeyListener(new MenuKeyBlockListener(this));
    }

    /**
     * Reuses the install dialog with the loading message; does nothing when the dialog is missing
     * or already showing.
     */
    final void showLoadingDialog() {
        if (installDialog != null && !installDialog.isShowing()) {
            installDialog.setMessage(appContext.getString(R.string.msg_theme_loading));
            installDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            installDialog.show();
        }
    }

    /**
     * Builds or reuses the tab view. The layout is derived from Environment's physical width and
     * height at 105 units per tile: for example, 480 by 800 gives 4 tiles per row, 7 rows,
     * pageSize 28, and an itemWidth of one quarter of the screen width in pixels. The first call
     * inflates the layout and posts message 4 when no intent is given. Later calls post message
     * 15; after an orientation change they first dismiss the dialogs and stop loading.
     */
    public View createView(Intent rawIntent) {
        rowItemCount = Environment.getPhysicalWidth(appContext) / 105;
        pageSize = rowItemCount * (Environment.getPhysicalHeight(appContext) / 105);
        itemWidth = appContext.getResources().getDisplayMetrics().widthPixels / rowItemCount;
        int orientation = appContext.getResources().getConfiguration().orientation;
        boolean isLandscape;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tab_theme_manage_list, null);
            initControlButtons();
            initThemeList();
            if (rawIntent == null) {
                uiHandler.sendEmptyMessage(4);
            }
        } else {
            // Compared against the orientation from the previous call, before landscape is
            // overwritten below.
            if (isLandscape != landscape) {
                dismissDialogsAndStop();
            }
            refreshRequested = false;
            uiHandler.sendEmptyMessage(15);
        }
        landscape = isLandscape;

        // The control bar is hidden in landscape unless Environment.deviceMode is set.
        if (!Environment.deviceMode && landscape) {
            controlView.setVisibility(View.GONE);
        } else {
            controlView.setVisibility(View.VISIBLE);
        }
        // With an intent, the package install starts right away; its boolean result is not used
        // here.
        if (rawIntent != null && !handleIncomingIntent(rawIntent)) {
        }
        return rootView;
    }

    /**
     * Recycles each theme's bitmaps, skipping preview bitmaps that were already recycled, then
     * empties the list; releaseViews uses it on themeItems.
     */
    public void recycleAndClear(List themes) {
        BitmapDrawable drawable;
        Bitmap bm;
        for (Object obj : themes) {
            ThemeInfo theme = (ThemeInfo) obj;
            if (theme.previewDrawable != null) {
                drawable = (BitmapDrawable) theme.previewDrawable;
                bm = drawable.getBitmap();
                if (!bm.isRecycled()) {
                    drawable = (BitmapDrawable) theme.previewDrawable;
                    bm = drawable.getBitmap();
                    bm.recycle();
                    theme.previewDrawable = null;
                }
            }
            if (theme.thumbnailDrawable != null) {
                drawable = (BitmapDrawable) theme.thumbnailDrawable;
                bm = drawable.getBitmap();
                bm.recycle();
                theme.thumbnailDrawable = null;
            }
        }
        themes.clear();
    }

    /**
     * Shares a theme. Themes the preview container reports as local are shared at once with no
     * extra image. Others use a merged image cached as mergetheme/<base name>.png if it decodes.
     * Without a cached image the call goes to onPreviewDone, which shares without an extra image
     * because previewShowing was just set to true. The theme is remembered as lastSelectedTheme.
     */
    public void showPreview(ThemeInfo theme) {
        String themeName;
        boolean validName;
        UpgradeDictionary.StatisticsData.getInstance(appContext).autoCompleteSetting++;
        previewShowing = true;
        if (previewContainer.isLocalTheme(theme)) {
            shareTheme(theme, (Bitmap) null, false);
        } else {
            Bitmap bm;
            String path = theme.path;
            if (path.equals("") || !path.endsWith(".ssf")) {
                themeName = "";
                validName = false;
            } else {
                themeName = path.substring(path.lastIndexOf(Environment.fileSeparator) + 1, path.lastIndexOf(".ssf"));
                validName = true;
            }
            if (validName) {
                bm = BitmapFactory.decodeFile("/sdcard/sogou/sga/mergetheme/" + Environment.fileSeparator + themeName + ".png");
            } else {
                bm = null;
            }
            if (bm != null) {
                logDebug("===========bm is not null===========");
                shareTheme(theme, bm, true);
            } else {
                onPreviewDone(theme, true);
            }
        }
        lastSelectedTheme = theme;
    }

    /**
     * Builds and starts an ACTION_SEND intent. When the theme has a preview bitmap: with a null
     * dimBitmap the image is the preview itself; with a dimBitmap and cached false, a saved merge
     * is reused or a new one is made with the preview's shorter side as the ratio (300 x 200 gives
     * 200) and saved; with cached true, dimBitmap is used as given. The image is written to a
     * private app file and shared through ThemeShareProvider with a read grant.
     */
    public void shareTheme(ThemeInfo theme, Bitmap dimBitmap, boolean cached) {
        float reduced;
        Intent share = new Intent("android.intent.action.SEND");
        Bitmap bm;
        if (theme.previewDrawable != null) {
            bm = ((BitmapDrawable) theme.previewDrawable).getBitmap();
            String name;
            if (dimBitmap != null) {
                if (!cached) {
                    if (bm.getWidth() > bm.getHeight()) {
                        reduced = bm.getHeight();
                    } else {
                        reduced = bm.getWidth();
                    }
                    float ratio = reduced + 0.0f;
                    String path = theme.path;
                    boolean hasSsf;
                    if (path.equals("") || !path.endsWith(".ssf")) {
                        hasSsf = false;
                        name = "";
                    } else {
                        name = path.substring(path.lastIndexOf(Environment.fileSeparator) + 1, path.lastIndexOf(".ssf"));
                        hasSsf = true;
                    }
                    Bitmap savedBitmap;
                    if (hasSsf) {
                        savedBitmap = BitmapFactory.decodeFile("/sdcard/sogou/sga/mergetheme/" + Environment.fileSeparator + name + ".png");
                    } else {
                        savedBitmap = null;
                    }
                    if (savedBitmap != null) {
                        dimBitmap = savedBitmap;
                    } else {
                        dimBitmap = BitmapUtil.mergecandidatePreview_Dimcode(bm, dimBitmap, ratio);
                        saveMergedPreview(dimBitmap, name);
                    }
                }
            } else {
                dimBitmap = bm;
            }
            try {
                // Private, as MODE_WORLD_READABLE (1) throws a SecurityException from API 24.
                FileOutputStream fos = appContext.getApplicationContext().openFileOutput("sogou_theme_share_pic.png", Context.MODE_PRIVATE);
                dimBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            File shareFile = appContext.getApplicationContext().getFileStreamPath("sogou_theme_share_pic.png");
            // If the share file does not exist, for example because writing it failed, the intent
            // falls back to a text type.
            if (shareFile.exists()) {
                Uri uri = Uri.parse("content://" + ThemeShareProvider.AUTHORITY + "/" + shareFile.getName());
                share.setType("image/*");
                share.putExtra("android.intent.extra.STREAM", uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                share.setType("plain/*");
            }
        }
        // getShareUrl caches its result in theme.author, so later shares use the same link; the
        // name and link are added to both text extras in every case.
        theme.author = getShareUrl(theme);
        share.putExtra("sms_body", appContext.getResources().getString(R.string.msg_theme_share) + " " + theme.name + "\n" + theme.author);
        share.putExtra("android.intent.extra.TEXT", appContext.getResources().getString(R.string.msg_theme_share) + " " + theme.name + "\n" + theme.author);
        hostContext.startActivity(share);
        UpgradeDictionary.StatisticsData.getInstance(appContext).autoCompleteSetting++;
    }

    public void onPreviewDone(ThemeInfo theme, boolean cached) {
        // No dim code (QR image) is made for the theme: a share goes out with the preview alone,
        // otherwise the preview window opens without it.
        if (previewShowing) {
            shareTheme(theme, null, false);
        } else {
            showFloatPreviewWindow();
        }
    }

    /**
     * Compares the current configuration with the orientation stored by the last createView call.
     */
    public boolean isOrientationChanged() {
        int orientation = appContext.getResources().getConfiguration().orientation;
        boolean result;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            result = true;
        } else {
            result = false;
        }
        return result != landscape;
    }

    /**
     * The Back key first closes the preview window, then leaves edit mode; the method returns true
     * only when one of these consumed the key.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (previewWindow != null && previewWindow.isShowing()) {
                dismissPreview();
                UpgradeDictionary.StatisticsData.getInstance(appContext).predictionLocked++;
                return true;
            }
            if (editMode) {
                editMode = false;
                uiHandler.sendEmptyMessage(15);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns theme.author when it is set. Otherwise it builds the link once: a skin id in
     * description gives the by-id download link; failing that, the package file's MD5 gives the
     * by-MD5 link; failing that, the first-page web URL is used. A missing or unreadable file
     * gives an empty hash and so leads to the next fallback. The result is stored in theme.author.
     */
    public String getShareUrl(ThemeInfo theme) {
        if (theme.author == null) {
            if (theme.description == null || theme.description.equals("")) {
                File file = new File(theme.path);
                String md5 = "";
                if (!file.exists() || !file.isFile()) md5 = "";
                
                else {
                    try {
                        new MD5();
                        md5 = MD5.getMD5(file);
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (md5 != null && !md5.equals("")) {
                    theme.author = appContext.getString(R.string.theme_downlaod_url_by_md5) + md5;
                }
            } else {
                theme.author = appContext.getString(R.string.theme_download_url_by_id) + theme.description;
            }
            if (theme.author == null || theme.author.equals("")) {
                theme.author = appContext.getString(R.string.theme_web_url_firstpage);
            }
        }
        return theme.author;
    }

    /**
     * Install dialog on the host context. It is not cancelable, so the Back key does not close it
     * and code must dismiss it; its default text is the installing message.
     */
    public void initInstallDialog() {
        installDialog = new CustomProgressDialog(hostContext);
        installDialog.setTitle(R.string.title_theme_setting);
        installDialog.setIcon(R.drawable.logo);
        installDialog.setProgressStyle(0);
        installDialog.setCancelable(false);
        installDialog.setMessage(appContext.getString(R.string.msg_theme_insatlling));
        installDialog.setOnKeyListener(new DialogMenuKeyListener(this));
    }

    /**
     * Recycles the bitmaps and nulls the drawables without emptying the list, unlike
     * recycleAndClear.
     */
    public void recycleBitmaps(List themes) {
        for (Object obj : themes) {
            ThemeInfo theme = (ThemeInfo) obj;
            if (theme.previewDrawable != null) {
                ((BitmapDrawable) theme.previewDrawable).getBitmap().recycle();
                theme.previewDrawable = null;
            }
            if (theme.thumbnailDrawable != null) {
                ((BitmapDrawable) theme.thumbnailDrawable).getBitmap().recycle();
                theme.thumbnailDrawable = null;
            }
        }
    }

    /**
     * Closes the preview and resets its icon if it is showing; previewShowing is cleared in every
     * case.
     */
    public void dismissPreview() {
        logDebug("dismissFloatFunctionWindow - In");
        if (previewWindow != null && previewWindow.isShowing()) {
            previewWindow.dismiss();
            previewContainer.setIconImageView();
        }
        previewShowing = false;
        logDebug("dismissFloatFunctionWindow - Out");
    }

    /**
     * Does nothing when the theme is already current. Otherwise it shows the install dialog and
     * posts message 0 carrying the theme, leaving the switch to the handler.
     */
    public void startTheme(ThemeInfo theme) {
        logDebug("======================startTheme");
        if (!currentThemeName.equals(theme.key)) {
            installDialog.setMessage(appContext.getString(R.string.msg_theme_insatlling));
            installDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            installDialog.show();
            Message msg = new Message();
            msg.what = 0;
            msg.obj = theme;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Closes the dialogs and the preview, recycles the bitmaps in themeItems and interrupts the
     * load thread. The interrupt only signals the thread and does not wait for it. Message 3 is
     * removed only when the install dialog was showing.
     */
    public void dismissDialogsAndStop() {
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
            uiHandler.removeMessages(3);
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (adapter != null) {
            adapter.clearPreviewBitmap();
        }
        recycleBitmaps(themeItems);
        dismissPreview();
        if (loadThread != null) {
            logDebug("Stop the load thread");
            logDebug("thread is alive ? " + loadThread.isAlive());
            loadThread.interrupt();
        }
        loadThread = null;
    }

    /**
     * Only packaged themes are downloaded. Their author field holds the .ssf URL, which is opened
     * in the browser with a toast naming the theme; an empty URL does nothing.
     */
    public void downloadTheme(ThemeInfo theme) {
        logDebug("======================downloadTheme");
        if (theme.packaged) {
            downloadUrl = theme.author;
            if (!(downloadUrl == null || downloadUrl.equals(""))) {
                openUrlInBrowser(downloadUrl);
                Toast.makeText(appContext, appContext.getString(R.string.title_theme_manager_download) + theme.name, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Tears down everything that createView and loading built: dialogs, preview, load thread,
     * queued handler messages, theme lists and their bitmaps, ad image, adapter, row holders,
     * network connections and control buttons. Queued messages are removed before the lists are
     * cleared, so none of them runs against the cleared data. The dialogs are set to null, so
     * initInstallDialog and initDeleteDialog must run again before the dialogs can be shown.
     */
    public void releaseViews() {
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
            uiHandler.removeMessages(3);
        }
        if (themeListView != null) {
            themeListView.setVisibility(View.GONE);
        }
        installDialog = null;
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = null;
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = null;
        dismissPreview();
        if (loadThread != null) {
            logDebug("Stop the load thread");
            logDebug("thread is alive ? " + loadThread.isAlive());
            loadThread.interrupt();
        }
        loadThread = null;
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (allThemes != null) {
            allThemes.clear();
        }
        allThemes = null;
        if (themeItems != null) {
            recycleAndClear(themeItems);
        }
        themeItems = null;
        if (adView != null) {
            if (adDrawable != null) {
                ((BitmapDrawable) adDrawable).getBitmap().recycle();
                adDrawable = null;
            }
            adView = null;
        }
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.clearPreviewBitmap();
        }
        adapter = null;
        // clearRowTags still needs themeListView, so it runs before the list view reference is
        // dropped.
        clearRowTags();
        themeListView = null;
        adInfo = null;
        allThemes = null;
        refreshView = null;
        seenThemeNames = null;
        rootView = null;
        if (recommendThemes != null) {
            recommendThemes.clear();
            recommendThemes = null;
        }
        if (themeConnection != null) {
            themeConnection.release();
        }
        themeConnection = null;
        if (recommendConnection != null) {
            recommendConnection.release();
        }
        recommendConnection = null;
        if (adConnection != null) {
            adConnection.release();
        }
        adConnection = null;
        if (controlView != null) {
            controlView.setBackgroundDrawable(null);
            firstPageButton.setBackgroundDrawable(null);
            groupButton.setBackgroundDrawable(null);
            rankButton.setBackgroundDrawable(null);
            searchButton.setBackgroundDrawable(null);
            controlView = null;
            firstPageButton = null;
            groupButton = null;
            rankButton = null;
            searchButton = null;
        }
    }

    /**
     * If the stored current theme changed while the tab was away, the new key is taken and a
     * single message 4 is queued, replacing any that is already waiting. Otherwise the list is
     * just redrawn through message 15 when an adapter exists. Usage counters are increased in both
     * cases.
     */
    public void onResumeRefresh() {
        String s = prefs.getString(appContext.getString(R.string.pref_theme_current_used), "");
        if (!s.equals(currentThemeName)) {
            currentThemeName = s;
            uiHandler.removeMessages(4);
            uiHandler.sendEmptyMessage(4);
        } else {
            if (adapter != null) {
                refreshRequested = false;
                uiHandler.sendEmptyMessage(15);
            }
        }
        if (landscape) {
            UpgradeDictionary.StatisticsData.getInstance(appContext).cloudPredictionOn++;
        }
        UpgradeDictionary.StatisticsData.getInstance(appContext).cloudSuggestOn++;
        logDebug("[[onResume]]");
    }

    /**
     * Closes the dialogs and the preview and leaves edit mode; unlike onHideTab, it leaves the
     * load thread running.
     */
    public void dismissOnPause() {
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
            uiHandler.removeMessages(3);
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        editMode = false;
        dismissPreview();
    }

    /**
     * Does the same as dismissOnPause and also interrupts the load thread.
     */
    public void onHideTab() {
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
            uiHandler.removeMessages(3);
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        editMode = false;
        dismissPreview();
        if (loadThread != null) {
            logDebug("Stop the load thread");
            logDebug("thread is alive ? " + loadThread.isAlive());
            loadThread.interrupt();
        }
        loadThread = null;
    }

    /**
     * Final teardown: recycles the preview container's bitmaps, unregisters both receivers that
     * the constructor registered, releases the directory watcher, then calls onReleaseResources.
     */
    public void destroy() {
        if(previewContainer != null){
            previewContainer.recycleBitmaps();
        }
        previewWindow = null;
        if(installReceiver != null){
            appContext.unregisterReceiver(installReceiver);
        }
        if(mediaReceiver != null){
            appContext.unregisterReceiver(mediaReceiver);
        }
        previewContainer = null;
        installReceiver = null;
        sdWatcher.release();
        mediaReceiver = null;
        sdWatcher = null;
        onReleaseResources();
    }

    /**
     * Empty hook that destroy calls last.
     */
    public void onReleaseResources() {

    }
}
