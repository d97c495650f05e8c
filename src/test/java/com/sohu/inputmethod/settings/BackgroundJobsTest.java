/*
 * Runs the app's scheduled, broadcast and tab-driven background jobs end to end under Robolectric,
 * with a local StandInServer serving files from stubs/server/data and keeping whatever the app
 * uploads in a store folder. setUp clears the app's static singletons through reflection before
 * each test, so every test starts as a new process would. Each test then drives the real entry
 * points: a preference tap that schedules the upgrade alarm, fire to trigger a scheduled alarm, a
 * pull on a refresh view, a boot broadcast. Results are read back from the theme and hot-word
 * tabs, shared preferences, notifications and the server's store.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.evrovan.inputmethod.mi.SogouIMETabActivity;
import com.evrovan.inputmethod.mi.ShowScreen;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.internet.NetworkJobsTest;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;

import stubs.server.StandInServer;
import unnamed.StringBuilderPool;

/**
 * The background jobs that the settings' alarms, the system's broadcasts and the dictionary
 * upgrade start, against the stand-in server: alarms fire as the system would fire them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Gives each test fresh folders for the server's store and for copied server data; JUnit
     * deletes them after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Replaced by serveACopy and by startServer, so tearDown always stops whichever server is
     * current at the end of the test.
     */
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Started before any singleton is rebuilt, so everything created below sees this server's
        // base URL property.
        startServer();
        context = RuntimeEnvironment.getApplication();
        // a new process: no paths, engine, service, theme nor counters left from an earlier test
        IMEInterface.releaseInstance();
        // Each pair is a class name and the name of its static instance field.
        for (String[] single : new String[][] {{"com.evrovan.inputmethod.mi.Environment", "instance"},
                {"com.sohu.inputmethod.internet.BackgroundService", "instance"},
                {"com.sohu.inputmethod.ui.KeyboardManager", "instance"},
                {"com.sohu.inputmethod.thememanager.UserThemeManager", "instance"},
                {"com.sohu.inputmethod.thememanager.CustomThemeManager", "sInstance"},
                {"com.sohu.inputmethod.settings.internet.UpgradeDictionary$StatisticsData", "instance"}}) {
            // Class.forName and getDeclaredField throw if a class or field is absent, which makes
            // the test error out in setUp rather than run against leftover state.
            Field instance = Class.forName(single[0]).getDeclaredField(single[1]);
            // setAccessible lets the reset reach private static fields; setting them to null works
            // because the receiver of a static field is ignored.
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Environment is rebuilt only after its instance was cleared above, so it is set up for
        // this test's application context.
        Environment.initInstance(context);
        // Because releaseInstance ran first, getInstance builds a new engine here, and that engine
        // gets its own StringBuilderPool.
        IMEInterface.getInstance(context).setPool(new StringBuilderPool());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that the base URL of this test's server does not stay in the JVM's system
        // properties after the test.
        System.clearProperty(InternetConnection.BASE_URL_KEY);
        IMEInterface.releaseInstance();
        // the settings screen installs a process-wide handler that ends the process
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    // ---- helpers ----

    private void startServer() throws Exception {
        // Port 0 is passed instead of a fixed port, so the real address is always read back
        // through getBaseUrl on the next line.
        server = StandInServer.start(0, new File("stubs/server/data"), tmp.newFolder());
        // Published under InternetConnection.BASE_URL_KEY; serveACopy and a second startServer
        // call overwrite it with the new server's address.
        System.setProperty(InternetConnection.BASE_URL_KEY, server.getBaseUrl());
    }

    private static SogouIMESettings openSettings() {
        // setup runs create, start and resume in that order.
        SogouIMESettings settings = Robolectric.buildActivity(SogouIMESettings.class).setup().get();
        // Idling the main looper runs the messages the screen posted during setup before any test
        // looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private SogouIMETabActivity openTab(int tab) {
        // The select_tab extra chooses the opening tab; in these tests 0 shows the theme list and
        // 1 shows the hot-word page.
        return Robolectric.buildActivity(SogouIMETabActivity.class,
                new Intent(context, SogouIMETabActivity.class).putExtra("select_tab", tab)).setup().get();
    }

    /** The alarm of the receiver's action (null: the automatic upgrade) fires. */
    private void fire(String action) throws InterruptedException {
        // Alarms are matched on the action of the intent saved in each alarm's PendingIntent, so a
        // null action only matches an alarm whose intent has no action.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            String scheduled = shadowOf(alarm.operation).getSavedIntent().getAction();
            if (action == null ? scheduled == null : action.equals(scheduled)) {
                // Only the first matching alarm is fired; any later alarm with the same action
                // stays scheduled.
                alarms.fireAlarm(alarm);
                // settle is called before returning, so callers check what the fired alarm led to.
                NetworkJobsTest.settle();
                return;
            }
        }
        // Reaching this line means the code under test never scheduled the alarm, and the test
        // fails here.
        throw new AssertionError("no alarm " + action);
    }

    /** A row of the theme list: the advert (first) or the row holding a theme's cell. */
    private static View themeRow(SogouIMETabActivity activity, String name) {
        // Rows are built fresh through adapter.getView with a null convertView, so rows that would
        // be off screen are checked too.
        ListView list = (ListView) activity.findViewById(R.id.theme_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // A null name matches the row that holds the advert image view; otherwise a row
            // matches when ShowScreen.find locates a view carrying the given name.
            if (name == null ? row.findViewById(R.id.theme_ad_imageview) != null : ShowScreen.find(row, name) != null) {
                return row;
            }
        }
        // Null means no row matched; tests use it to assert that a theme or the advert is absent.
        return null;
    }

    /** A theme cell's preview picture (the cell's first child). */
    private static boolean showsPicture(SogouIMETabActivity activity, String name) {
        View row = themeRow(activity, name);
        // The preview is the first child of the parent of the view holding the name; if no row
        // matched, preview stays null and the method returns false.
        View preview = row == null ? null : ((ViewGroup) ShowScreen.find(row, name).getParent()).getChildAt(0);
        // A BitmapDrawable background is taken as the sign that the picture was downloaded and
        // decoded.
        return preview != null && preview.getBackground() instanceof BitmapDrawable;
    }

    private String kept(String name) throws Exception {
        File f = new File(server.getStore(), name);
        // A missing file reads as the empty string, so the callers' contains checks fail as
        // assertions that print the kept text instead of throwing.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** A finger pulls the page down and lets go. */
    private static void pull(View view) {
        // Every event reuses the same down and event time t.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Sixteen moves, at y = 40, 80, … 640, carry the finger 630 px down from its start at y =
        // 10.
        for (int y = 40; y <= 640; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 640, 0));
        // Idling lets the refresh started by the release run its posted work before the caller
        // waits on the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user picks a daily upgrade on the settings screen, and a day later its alarm fires. */
    private void upgradeByTheDailyAlarm() throws Exception {
        SogouIMESettings settings = openSettings();
        Preference daily = settings.findPreference(settings.getString(R.string.pref_auto_upgrade_frequency));
        PreferenceScreen screen = settings.getPreferenceScreen();
        // The position is found by comparing each root adapter item to the preference object,
        // because the root adapter's positions also count category rows.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == daily) {
                // onItemClick at that position acts like a tap on the row, which starts the daily
                // upgrade setting.
                screen.onItemClick(null, null, i, 0);
            }
        }
        // Fires the alarm whose intent has no action, which is the automatic upgrade.
        fire(null);
    }

    // ---- jobs ----

    @Test
    public void autoUpgradeBringsTheRecommendedThemesAndTheAdvertToTheThemeTab() throws Exception {
        upgradeByTheDailyAlarm();
        SogouIMETabActivity activity = openTab(0);
        // Waits until both recommended themes show decoded pictures; the advert row must exist by
        // then, or the next line throws.
        ShowScreen.waitFor(() -> showsPicture(activity, "Spring") && showsPicture(activity, "Ocean"));
        View advert = themeRow(activity, null).findViewById(R.id.theme_ad_imageview);
        assertTrue(advert.getBackground() instanceof BitmapDrawable);

        // Download in Spring's preview opens its theme file, which the browser saves; opened, it installs
        ((ViewGroup) ShowScreen.find(themeRow(activity, "Spring"), "Spring").getParent()).getChildAt(0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.preview_window_button_start).performClick();
        // The popup's start button launches a browser intent whose data string is the URL of the
        // theme file on the server.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        File saved = new File("/sdcard/Download/spring.ssf");
        saved.getParentFile().mkdirs();
        // The test downloads that URL itself and saves the file where a browser would.
        try (InputStream in = new URL(browser.getDataString()).openStream()) {
            Files.copy(in, saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Opening the saved file with ACTION_VIEW goes through SogouDeliverActivity, and the
        // intent that activity starts is handed on to the tab activity.
        Intent opened = shadowOf(Robolectric.buildActivity(SogouDeliverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(saved))).setup().get()).getNextStartedActivity();
        Robolectric.buildActivity(SogouIMETabActivity.class, opened).setup();
        // The tab activity answers the opened file by starting the install service, whose intent
        // is taken here.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        SogouIME ime = Robolectric.buildService(SogouIME.class).create().get(); // the keyboard runs
        // startCommand(0, 1) passes flags 0 and start id 1, as the system would for a first start.
        Robolectric.buildService(InstallThemeService.class, install).create().startCommand(0, 1);
        // Succeeds once the current-theme preference reads spring.
        ShowScreen.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.pref_theme_current_used), "").equals("spring"));
        ime.onDestroy();
        // Both files lie outside the TemporaryFolder, so the test deletes them itself.
        new File("/sdcard/sogou/sga/spring.ssf").delete();
        saved.delete();
    }

    @Test
    public void withTheServerDownTheThemeTabShowsTheLocalThemesOnly() throws Exception {
        // The server is stopped before the alarm fires, so every request the upgrade makes fails.
        server.stop();
        upgradeByTheDailyAlarm();
        SogouIMETabActivity activity = openTab(0);
        // Waits for the row of the theme named 默认 to show before it asserts that the downloaded
        // ones are missing.
        ShowScreen.waitFor(() -> themeRow(activity, "默认") != null);
        assertNull(themeRow(activity, "Spring"));
        // A null name looks for the advert row, which must also be absent.
        assertNull(themeRow(activity, null));
    }

    /** The server restarted on a copy of its data, which the test may change; returns the copy's files/theme. */
    private File serveACopy() throws Exception {
        // The original server is stopped, so its data folder is no longer served.
        server.stop();
        File data = tmp.newFolder();
        // The copy lets tests rename or overwrite served files without changing stubs/server/data,
        // which the other tests read.
        NetworkJobsTest.copy(new File("stubs/server/data"), data);
        server = StandInServer.start(0, data, tmp.newFolder());
        // The new server has a different port, so the property must be set again.
        System.setProperty(InternetConnection.BASE_URL_KEY, server.getBaseUrl());
        return new File(data, "files/theme");
    }

    @Test
    public void picturesThatFailedToDownloadComeWithTheNextUpgrade() throws Exception {
        File theme = serveACopy();
        File advert = new File(theme, "ad_banner.png");
        File square = new File(theme, "spring_square.png");
        File advertAside = new File(theme, "ad_banner.aside");
        File squareAside = new File(theme, "spring_square.aside");
        // renameTo reports failure by returning false, so it is wrapped in an assertion rather
        // than left to throw.
        assertTrue(advert.renameTo(advertAside) && square.renameTo(squareAside));
        upgradeByTheDailyAlarm();
        // The pictures are served again only after the first upgrade has run without them.
        assertTrue(advertAside.renameTo(advert) && squareAside.renameTo(square));
        // a day later the alarm fires again
        SettingManager.getInstance(context).setLastUpgradeCheckTime(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        fire(null);
        SogouIMETabActivity activity = openTab(0);
        ShowScreen.waitFor(() -> showsPicture(activity, "Spring") && themeRow(activity, null) != null);
        // The advert's picture must have come with this second upgrade.
        assertTrue(themeRow(activity, null).findViewById(R.id.theme_ad_imageview).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void aBrokenAdvertPictureLeavesTheThemeTabUsable() throws Exception {
        // Without this call, Robolectric would turn any bytes into a bitmap, and the broken advert
        // would look like a valid picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a picture that is none decodes to null, as on a device
        File theme = serveACopy();
        // The advert keeps its file name but now holds text.
        Files.write(new File(theme, "ad_banner.png").toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        upgradeByTheDailyAlarm();
        SogouIMETabActivity activity = openTab(0);
        ShowScreen.waitFor(() -> showsPicture(activity, "Spring"));
        // Only the advert row's presence is asserted; its picture cannot decode.
        assertTrue(themeRow(activity, null) != null);
    }

    @Test
    public void hotWordTabShowsTheFailureWhileTheServerIsDownThenThePage() throws Exception {
        SogouIMETabActivity activity = openTab(1);
        View page = activity.getWindow().getDecorView();
        // The page text comes from the server, so seeing it proves the first load reached the
        // server.
        ShowScreen.waitFor(() -> ShowScreen.find(page, "Hot words of the week") != null);

        server.stop();
        pull(activity.findViewById(R.id.refresh));
        // Either network error message is accepted.
        ShowScreen.waitFor(() -> ShowScreen.find(page, context.getString(R.string.operation_error_net_wifi)) != null
                || ShowScreen.find(page, context.getString(R.string.operation_error_net_transport)) != null);
        // The failed refresh must replace the earlier page, not leave it on screen.
        assertNull(ShowScreen.find(page, "Hot words of the week"));

        // A new server starts, and the property now holds its new address, which the next pull
        // uses.
        startServer();
        pull(activity.findViewById(R.id.refresh));
        ShowScreen.waitFor(() -> ShowScreen.find(page, "Hot words of the week") != null);
    }

    @Test
    public void settingsFirstRunSchedulesTheHotWordReminder() throws Exception {
        openSettings();
        // fire throws unless opening the settings scheduled an alarm with this action.
        fire("sogou.upgrade.hotdict.tips"); // a week on, with no upgrade since
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is looked up as notification id 1, and its ticker text must match the tip
        // string.
        assertEquals(context.getString(R.string.msg_upgrade_hotdict_tip),
                String.valueOf(shadowOf(notifications).getNotification(1).tickerText));
    }

    @Test
    public void theDaysCountsMoveToYesterdayAndGoWithTheNextUpgrade() throws Exception {
        openSettings();
        // The counters are set directly on the singleton that setUp cleared, so only this test's
        // values are in it.
        UpgradeDictionary.StatisticsData data = UpgradeDictionary.StatisticsData.getInstance(context);
        data.todayCount = 5;
        data.todaySum = 42;
        // The one-day alarm must move today's counters into yesterday's and reset today's count to
        // 0.
        fire("sogou.action.statisticsdata.onedayup");
        assertEquals(5, data.yesterdayCount);
        assertEquals(42, data.yesterdaySum);
        assertEquals(0, data.todayCount);

        openTab(1); // the hot-word tab upgrades for its page
        // The upgrade is treated as finished once the hot-word XML file exists in Environment's
        // hot-dictionary folder.
        ShowScreen.waitFor(() -> new File(Environment.hotdictDir, Environment.hotdictXmlName).exists());
        String kept = kept("statistics.txt");
        // The server must have kept yesterday's values as key=value lines; the kept text is the
        // failure message.
        assertTrue(kept, kept.contains("yesterdayCount=5\n") && kept.contains("yesterdaySum=42\n"));
    }

    @Test
    public void theAppListReachesTheServerAfterTheDeviceStarts() throws Exception {
        // The boot broadcast goes to the app's receivers, and settle waits for the upload this
        // starts.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        NetworkJobsTest.settle();
        String label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // The app's own label must appear among the app names sent to the server.
        assertTrue(kept("applist.txt"), kept("applist.txt").contains(label));
    }
}
