package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.settings.InstallThemeService;
import com.sohu.inputmethod.settings.SogouDeliverActivity;
import com.sohu.inputmethod.thememanager.UserThemeManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StandInServer;
import unnamed.StringBuilderPool;

/**
 * The theme, hot-word and cell-dictionary tabs as a user works them, with the SD card folders
 * the code names (/sdcard/sogou/sga/, /sdcard/sogou/scel/) and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SogouIMETabActivityTest {
    private static final File SGA = new File("/sdcard/sogou/sga");
    private static final File SCEL = new File("/sdcard/sogou/scel");
    private static final File DOWNLOAD = new File("/sdcard/Download");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private Context context;
    private ServiceController<SogouIME> ime;
    private final List<File> placed = new ArrayList<File>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, new File("stubs/server/data"), tmp.newFolder("store"));
        System.setProperty(InternetConnection.BASE_URL_KEY, server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        // a new process: no paths, engine, service nor theme left from an earlier test
        IMEInterface.releaseInstance();
        for (String[] single : new String[][] {{"com.evrovan.inputmethod.mi.Environment", "instance"},
                {"com.sohu.inputmethod.internet.BackgroundService", "instance"},
                {"com.sohu.inputmethod.ui.KeyboardManager", "instance"},
                {"com.sohu.inputmethod.thememanager.UserThemeManager", "instance"},
                {"com.sohu.inputmethod.thememanager.CustomThemeManager", "sInstance"}}) {
            Field instance = Class.forName(single[0]).getDeclaredField(single[1]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Environment.initInstance(context);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        IMEInterface.getInstance(context).setPool(new StringBuilderPool());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(InternetConnection.BASE_URL_KEY);
        if (ime != null) {
            ime.destroy();
        }
        IMEInterface.releaseInstance();
        for (File f : placed) {
            f.delete();
        }
    }

    // ---- helpers ----

    private ActivityController<SogouIMETabActivity> open(Intent intent) {
        return Robolectric.buildActivity(SogouIMETabActivity.class, intent).setup();
    }

    private Intent tab(int tab) {
        return new Intent(context, SogouIMETabActivity.class).putExtra("select_tab", tab);
    }

    private File place(File dir, String name, byte[] data) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        placed.add(f);
        return f;
    }

    /** A cell dictionary in the engine stand-in's text layout. */
    private File scel(File dir, String file, String name, String words) throws Exception {
        String text = "# name: " + name + "\n# category: 测试\n# description: " + name
                + "\n# examples: " + words + "\n" + words + "\n";
        return place(dir, file, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A PC skin: skin.ini with its name and text colours (BGR). */
    private File ssf(String file, String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("skin.ini"));
        zip.write(("[General]\r\nskin_name=" + name + "\r\nskin_author=Tester\r\n"
                + "[Display]\r\nzhongwen_color=0x00FF00\r\nzhongwen_first_color=0x123456\r\n"
                + "pinyin_color=0xABCDEF\r\n").getBytes("UTF-16")); // PC skins are UTF-16
        zip.closeEntry();
        zip.close();
        return place(SGA, file, bytes.toByteArray());
    }

    /** A PC skin: the skin.ini bytes given and one opaque 40x20 picture under the name given. */
    private File ssf(String file, byte[] ini, String picture) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("skin.ini"));
        zip.write(ini);
        zip.putNextEntry(new ZipEntry(picture));
        zip.write(png.toByteArray());
        zip.close();
        return place(SGA, file, bytes.toByteArray());
    }

    private List<String> candidates(String pinyin) {
        IMEInterface engine = IMEInterface.getInstance(context);
        engine.setMode(IMEInterface.IME_MODE_PY_QWERTY);
        for (char c : pinyin.toCharArray()) {
            engine.handleInput(c, 0);
        }
        List list = new ArrayList();
        engine.appendCandidateWords(list, 32);
        List<String> words = new ArrayList<String>();
        for (Object o : list) {
            words.add(String.valueOf(o));
        }
        engine.setMode(IMEInterface.IME_MODE_PY_QWERTY);
        return words;
    }

    /**
     * A cell of the theme list, by name: its preview is child 0 and its delete badge child 3 (the
     * adapter gives both the theme's index as id).
     */
    private static ViewGroup themeCell(Activity activity, String name) {
        ListView list = (ListView) activity.findViewById(R.id.theme_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            View cell = ShowScreen.find(row, name);
            if (cell != null) {
                return (ViewGroup) cell.getParent();
            }
        }
        return null;
    }

    private static View cellRow(Activity activity, String title) {
        ListView list = (ListView) activity.findViewById(R.id.celldict_listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (ShowScreen.find(row, title) != null) {
                return row;
            }
        }
        return null;
    }

    private static String installedCells(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_cell_installed), "");
    }

    // ---- jobs ----

    @Test
    public void opensOnEachTab() throws Exception {
        int[] pages = {R.id.theme_list, R.id.refresh, R.id.celldict_listview};
        for (int tab = 0; tab < 3; tab++) {
            SogouIMETabActivity activity = open(tab(tab)).get();
            assertEquals(tab, SogouIMETabActivity.getCurrentTab(activity));
            assertNotNull(activity.findViewById(pages[tab]));
            assertTrue(activity.findViewById(tab).isSelected());
            // The hot-word page loads on a thread; it answers before the test ends.
            if (tab == 1) {
                ShowScreen.waitFor(() -> ShowScreen.find(activity.getWindow().getDecorView(), "More hot words") != null);
            }
        }
    }

    @Test
    public void themeTabListsAppliesAndDeletesASkin() throws Exception {
        File skin = ssf("ocean.ssf", "Ocean");
        // a skin.ini in GB2312 whose first line is Chinese text
        ssf("pine.ssf", "松林皮肤\r\n[General]\r\nskin_name=松林\r\n".getBytes("GB2312"), "pine.png");
        ime = Robolectric.buildService(SogouIME.class).create(); // the keyboard runs
        SogouIMETabActivity activity = open(tab(0)).get();
        String defaultName = "默认";
        ShowScreen.waitFor(() -> themeCell(activity, defaultName) != null && themeCell(activity, "Ocean") != null
                && themeCell(activity, "松林") != null);

        // apply: the cell opens the preview, whose start button installs the skin
        themeCell(activity, "Ocean").getChildAt(0).performClick();
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(preview.isShowing());
        preview.getContentView().findViewById(R.id.preview_window_button_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InstallThemeService.class.getName(), install.getComponent().getClassName());
        Robolectric.buildService(InstallThemeService.class, install).create().startCommand(0, 1);
        ShowScreen.waitFor(() -> "ocean".equals(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_theme_current_used), "")));
        // the keyboard now reads the skin's files: its highlighted candidate in the skin's colour
        assertEquals("0xFF563412", UserThemeManager.getInstance().getConfigFile("template.ini")
                .getValue("CandTextHL", "TEXT_COLOR"));

        // back to the default theme, then delete the skin in edit mode
        themeCell(activity, defaultName).getChildAt(0).performClick();
        preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        preview.getContentView().findViewById(R.id.preview_window_button_start).performClick();
        ShowScreen.waitFor(() -> "".equals(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_theme_current_used), "x")));
        themeCell(activity, "Ocean").getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        themeCell(activity, "Ocean").getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(skin.exists());
        assertNull(themeCell(activity, "Ocean"));
    }

    @Test
    public void themeTabAppliesASkinWithAKeyboardPictureButNoTextColours() throws Exception {
        ssf("plain.ssf", ("[General]\r\nskin_name=Plain\r\n[Scheme_V1]\r\npic=bg.png\r\n"
                + "layout_horizontal=0,4,4\r\nlayout_vertical=0,4,4\r\n").getBytes("UTF-16"), "bg.png");
        ime = Robolectric.buildService(SogouIME.class).create();
        SogouIMETabActivity activity = open(tab(0)).get();
        ShowScreen.waitFor(() -> themeCell(activity, "Plain") != null);

        themeCell(activity, "Plain").getChildAt(0).performClick();
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        preview.getContentView().findViewById(R.id.preview_window_button_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // a skin without [Display] colours still installs, its keyboard picture in place
        Robolectric.buildService(InstallThemeService.class, install).create().startCommand(0, 1);
        ShowScreen.waitFor(() -> "plain".equals(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_theme_current_used), "")));
        // the popups are still made from the keyboard picture
        File res = new File(Environment.customThemeDirPath + "/res");
        assertFalse(Arrays.equals(Files.readAllBytes(new File(res, "popup_overlay.png").toPath()),
                Files.readAllBytes(new File(res, "popup.png").toPath())));
    }

    @Test
    public void themeTabSharesASkinWithItsPictureAndReportsABrokenOne() throws Exception {
        File skin = ssf("forest.ssf", "[General]\r\nskin_name=Forest\r\npreview_square=preview.png\r\n".getBytes("UTF-16"), "preview.png");
        place(SGA, "broken.ssf", "not a theme".getBytes(StandardCharsets.UTF_8));
        SogouIMETabActivity activity = open(tab(0)).get();
        ShowScreen.waitFor(() -> themeCell(activity, "Forest") != null && themeCell(activity, "broken") != null);

        // share: the preview window's share button sends the picture and the link by the file's MD5
        themeCell(activity, "Forest").getChildAt(0).performClick();
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        preview.getContentView().findViewById(R.id.preview_window_button_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // the picture goes by a content URI that the receiving app is allowed to read
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] png = context.getContentResolver().openInputStream(picture).readAllBytes();
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(Files.readAllBytes(skin.toPath()))));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(md5));

        // apply the broken file: the install dialog says it could not be unpacked
        themeCell(activity, "broken").getChildAt(0).performClick();
        preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        preview.getContentView().findViewById(R.id.preview_window_button_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(InstallThemeService.class, install).create().startCommand(0, 1);
        ShowScreen.waitFor(() -> ShowScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "The theme could not be unpacked: the file is damaged.") != null);
    }

    @Test
    public void cellTabInstallsTwoDictionariesAndUninstallsOne() throws Exception {
        scel(SCEL, "animals.scel", "动物", "xiong'mao 熊猫");
        scel(SCEL, "food.scel", "美食", "suan'cai'yu 酸菜鱼");
        ActivityController<SogouIMETabActivity> controller = open(tab(2));
        SogouIMETabActivity activity = controller.get();
        ShowScreen.waitFor(() -> cellRow(activity, "动物") != null && cellRow(activity, "美食") != null);

        cellRow(activity, "动物").findViewById(R.id.cell_select_image).performClick();
        cellRow(activity, "美食").findViewById(R.id.cell_select_image).performClick();
        controller.pause(); // leaving the tab builds the selected dictionaries into the engine
        ShowScreen.waitFor(() -> installedCells(context).equals("animals;food;"));
        assertTrue(candidates("xiongmao").contains("熊猫"));
        assertTrue(candidates("suancaiyu").contains("酸菜鱼"));

        controller.resume();
        cellRow(activity, "美食").findViewById(R.id.cell_select_image).performClick();
        controller.pause();
        ShowScreen.waitFor(() -> installedCells(context).equals("animals;"));
        assertTrue(candidates("xiongmao").contains("熊猫"));
        assertFalse(candidates("suancaiyu").contains("酸菜鱼"));
    }

    @Test
    public void cellTabListsADictionaryBesideADamagedFile() throws Exception {
        scel(SCEL, "animals.scel", "动物", "xiong'mao 熊猫");
        place(SCEL, "damaged.scel", "not a dictionary".getBytes(StandardCharsets.UTF_8));
        SogouIMETabActivity activity = open(tab(2)).get();
        ShowScreen.waitFor(() -> cellRow(activity, "动物") != null);
        assertEquals(1, ((ListView) activity.findViewById(R.id.celldict_listview)).getAdapter().getCount());
    }

    @Test
    public void hotWordTabLoadsThePageAndItsLinkOpensTheBrowser() throws Exception {
        SogouIMETabActivity activity = open(tab(1)).get();
        ShowScreen.waitFor(() -> ShowScreen.find(activity.getWindow().getDecorView(), "More hot words") != null);
        assertNotNull(ShowScreen.find(activity.getWindow().getDecorView(), "Hot words of the week"));

        TextView link = (TextView) ShowScreen.find(activity.getWindow().getDecorView(), "More hot words");
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.getText().length(), URLSpan.class);
        spans[0].onClick(link);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(server.getBaseUrl() + "hotdict/page"), browser.getData());
    }

    @Test
    public void openingAScelFileInstallsIt() throws Exception {
        File file = scel(DOWNLOAD, "plants.scel", "植物", "mu'dan 牡丹");
        placed.add(new File(SCEL, "plants.scel"));
        Activity deliver = Robolectric.buildActivity(SogouDeliverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        assertTrue(deliver.isFinishing());
        Intent forwarded = shadowOf(deliver).getNextStartedActivity();
        assertEquals(SogouIMETabActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(2, forwarded.getIntExtra("select_tab", -1));

        SogouIMETabActivity activity = open(forwarded).get();
        ShowScreen.waitFor(() -> installedCells(context).equals("plants;"));
        assertTrue(new File(SCEL, "plants.scel").exists());
        assertTrue(candidates("mudan").contains("牡丹"));
        assertEquals(2, SogouIMETabActivity.getCurrentTab(activity));
    }
}
