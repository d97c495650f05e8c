/*
 * Runs the app's network jobs the way its screens start them, against a StandInServer on a
 * loopback port with a fresh store per test. The jobs covered are dictionary update, register, log
 * in and out, user dictionary backup and restore, feedback, the software update and its cancel,
 * hot words, and the auto-upgrade broadcast. setUp clears the static instances of Environment and
 * BackgroundService so each test gets new paths and a new service, and tearDown releases the
 * engine. Jobs run on BackgroundService worker threads and report through the main looper. Each
 * test therefore calls settle after starting a job, then reads the latest dialog, toast,
 * notification, server store or user dictionary file.
 */
package com.sohu.inputmethod.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.ShowScreen;
import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.settings.AccountList;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;
import com.sohu.inputmethod.settings.FeedBackActivity;
import com.sohu.inputmethod.settings.LoginActivity;
import com.sohu.inputmethod.settings.RegisterActivity;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.UpgradeDictDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;
import unnamed.DictDownloader;
import unnamed.DictUploader;
import unnamed.HotdictPageBuilder;
import unnamed.SoftwareUpdater;

/**
 * The network jobs as a user starts them, against the stand-in server (stubs/server) on a
 * loopback port: the app reaches it through the base address setting.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private Context context;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, new File("stubs/server/data"), tmp.newFolder("store"));
        System.setProperty(InternetConnection.BASE_URL_KEY, server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        // a new process: no paths, engine nor service left from an earlier test
        IMEInterface.releaseInstance();
        // Both classes hold a static field named instance; each is set to null reflectively, and
        // only after that is Environment initialised again for this context.
        for (Class<?> c : new Class<?>[] {Environment.class, BackgroundService.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Environment.initInstance(context);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(InternetConnection.BASE_URL_KEY);
        IMEInterface.releaseInstance();
    }

    /** Waits until the queues' workers are done, running what they posted to the main thread. */
    public static void settle() throws InterruptedException {
        Thread[] workers = BackgroundService.getWorkers(BackgroundService.getInstance(RuntimeEnvironment.getApplication()));
        // Up to 500 passes of 20 ms, about 10 s. A worker slot that is not null counts as busy.
        // The loop ends only after the first pass once every slot is null, so a job just queued
        // gets one more idle and sleep to start its worker.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread t : workers) {
                busy |= t != null;
            }
            if (!busy && i > 0) {
                break;
            }
            Thread.sleep(20);
        }
        // A last idle runs whatever the workers posted as they finished, including when the loop
        // ran out of passes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no dialog or the latest one was dismissed, so an assertion
        // fails on the missing message rather than passing on a stale text.
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    private String userDict() throws Exception {
        File f = new File(Environment.dictBaseDirPath, "sgim_usr.bin");
        // The user dictionary file is read as UTF-8 text so tests can search it for words; a
        // missing file gives an empty string.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    private void registerOnServer(String account, String password) {
        HashMap<String, String> fields = new HashMap<String, String>();
        // Both fields are encrypted with the default key and posted straight to the server,
        // skipping the register screen; the server must answer 200.
        fields.put("u", NetWorkSettingInfoManager.encryptByDefaultKey(account));
        fields.put("p", NetWorkSettingInfoManager.encryptByDefaultKey(password));
        assertEquals(200, new InternetConnection(context, null).postRegister(fields));
        SettingManager settings = SettingManager.getInstance(context);
        // The settings are then filled and committed as after a login, so jobs that need an
        // account find one.
        settings.setFlag(true);
        settings.setAccountId(account);
        settings.setPassword(password);
        settings.commit();
    }

    @Test
    public void manualDictionaryUpdateLearnsTheServersWords() throws Exception {
        // The engine is created first, and the learnt words then show up in the user dictionary
        // file.
        IMEInterface.getInstance(context);
        UpgradeDictDialog item = new UpgradeDictDialog(activity, null);
        UpgradeDictDialog.startUpgrade(item);
        settle();
        // The server's update holds three words, and all three must reach the user dictionary.
        assertEquals("3 new words.", shownMessage());
        String words = userDict();
        assertTrue(words, words.contains("微博") && words.contains("云输入") && words.contains("热词"));
    }

    @Test
    public void registerThenLogIn() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.reg_username)).setText("alice");
        ((EditText) register.findViewById(R.id.reg_password)).setText("secret1");
        ((EditText) register.findViewById(R.id.reg_password2)).setText("secret1");
        register.findViewById(R.id.btn_register).performClick();
        settle();
        assertEquals(context.getString(R.string.msg_reg_success), shownMessage());
        // The stored account name is the typed short name with the server's domain appended.
        assertEquals("alice@example.com", SettingManager.getInstance(context).getAccountName());

        // log out on the account screen: its second row, confirmed with no background job running
        AccountList accounts = Robolectric.buildActivity(AccountList.class).setup().get();
        accounts.getPreferenceScreen().onItemClick(null, null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Log out of this account?", shownMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button logs out at once, with no network job to wait for.
        assertFalse(SettingManager.getInstance(context).isLoggedIn());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes its activity after a background answer, so the looper runs every 20 ms
        // for at most 250 passes, about 5 s, until isFinishing turns true.
        for (int i = 0; i < 250 && !login.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(SettingManager.getInstance(context).isLoggedIn());
    }

    /** What the register screen shows for the server's answers: its error text, upgrade, no server. */
    @Test
    public void registerShowsServerErrorUpgradeAndNetworkFailure() throws Exception {
        // The account is registered first, so the screen's attempt with the same name gets the
        // server's error text.
        registerOnServer("bobby@example.com", "secret1");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.reg_username)).setText("bobby");
        ((EditText) register.findViewById(R.id.reg_password)).setText("secret1");
        ((EditText) register.findViewById(R.id.reg_password2)).setText("secret1");
        register.findViewById(R.id.btn_register).performClick();
        settle();
        assertEquals("The account bobby@example.com is already registered.", shownMessage());

        // With the server's latest.properties replaced by minversion=1, the same register attempt
        // shows the new-software message.
        serveSoftware("minversion=1\n");
        register.findViewById(R.id.btn_register).performClick();
        settle();
        assertEquals(context.getString(R.string.msg_new_sw), shownMessage());

        // With no server running, the third attempt shows the internet failure message.
        server.stop();
        register.findViewById(R.id.btn_register).performClick();
        settle();
        assertEquals(context.getString(R.string.msg_internet_fail), shownMessage());
    }

    /** The server restarted on a copy of its data whose newest software is as given. */
    private void serveSoftware(String latest) throws Exception {
        // Every entry is copied so the rest of the data stays the same; only latest.properties is
        // overwritten afterwards.
        File data = tmp.newFolder("data");
        for (File f : new File("stubs/server/data").listFiles()) {
            copy(f, new File(data, f.getName()));
        }
        Files.write(new File(data, "software/latest.properties").toPath(), latest.getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The new server gets a fresh store folder and a new port, so the base URL property must
        // be set again.
        server = StandInServer.start(0, data, tmp.newFolder("store2"));
        System.setProperty(InternetConnection.BASE_URL_KEY, server.getBaseUrl());
    }

    /** Copies a file or a folder with all it holds. */
    public static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File f : from.listFiles()) {
                copy(f, new File(to, f.getName()));
            }
        } else {
            // Files.copy with no options fails if the target exists, so to must be a new path.
            Files.copy(from.toPath(), to.toPath());
        }
    }

    @Test
    public void backUpTheUserDictionaryAndRestoreIt() throws Exception {
        registerOnServer("carol@example.com", "secret1");
        IMEInterface ime = IMEInterface.getInstance(context);
        assertEquals(0, ime.learnWord("备份", "bei'fen", 1));
        new DictUploader(activity, new CheckBoxPreference(activity)).startUpload();
        settle();
        assertEquals(context.getString(R.string.msg_upload_all), shownMessage());

        // The local file is deleted before the restore, so the restored word can only come from
        // the server's copy.
        new File(Environment.dictBaseDirPath, "sgim_usr.bin").delete();
        new DictDownloader(activity).startDownload();
        settle();
        assertEquals(context.getString(R.string.msg_user_dict_download), shownMessage());
        assertTrue(userDict().contains("备份"));
    }

    @Test
    public void sendFeedbackAndRefuseAnEmptyOne() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        feedback.findViewById(R.id.feedback_commit).performClick();
        settle();
        assertEquals(context.getString(R.string.txt_empty_feedback), ShadowToast.getTextOfLatestToast());
        // The empty feedback must be refused locally: the toast is shown and nothing reaches the
        // server's store.
        assertFalse(new File(server.getStore(), "feedback.txt").exists());

        ((EditText) feedback.findViewById(R.id.feedback)).setText("The keyboard is great");
        ((EditText) feedback.findViewById(R.id.contact)).setText("dave@example.com");
        feedback.findViewById(R.id.feedback_commit).performClick();
        settle();
        String kept = new String(Files.readAllBytes(new File(server.getStore(), "feedback.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(kept, kept.contains("The keyboard is great") && kept.contains("dave@example.com"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void softwareUpdateCheckShowsTheServersNotes() throws Exception {
        // Installs from outside the market are allowed in the platform's secure settings before
        // the update check runs.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        new SoftwareUpdater(activity).startUpdate();
        settle();
        assertEquals("Version 1.0: cloud input, hot words and dictionary backup. You have the newest version.", shownMessage());
    }

    @Test
    public void softwareUpdateCancelStopsItsDownload() throws Exception {
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        serveSoftware("version=99\napk=SogouIME.apk\n");
        // "Update software" tapped on the settings screen, on a slow network: a link that holds the request
        SogouIMESettings settings = Robolectric.buildActivity(SogouIMESettings.class).setup().get();
        // Port 0 on the loopback address gives a free port; the 10 s accept timeout makes accept
        // throw instead of hanging when no request comes.
        ServerSocket link = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        link.setSoTimeout(10000);
        // From here the app's requests go to this socket, which holds each one until the test
        // answers.
        System.setProperty(InternetConnection.BASE_URL_KEY, "http://127.0.0.1:" + link.getLocalPort() + "/");
        Thread.setDefaultUncaughtExceptionHandler(null);
        PreferenceScreen root = settings.getPreferenceScreen();
        for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
            if (root.getRootAdapter().getItem(i) == settings.findPreference(settings.getString(R.string.pref_software_update))) {
                root.onItemClick(null, null, i, 0);
            }
        }
        // Waits up to 250 passes of 20 ms, about 5 s, for the update check's progress dialog.
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof unnamed.CustomProgressDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Cancel is tapped while the update check waits for the server's answer
        Socket check = link.accept();
        // The request line is split on spaces and its second token kept, e.g. /x from GET /x
        // HTTP/1.1.
        String path = new BufferedReader(new InputStreamReader(check.getInputStream())).readLine().split(" ")[1];
        progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the server's answer comes late, unless the app has dropped the request
        byte[] answer = new URL(server.getBaseUrl() + path.substring(1)).openStream().readAllBytes();
        // Writing may fail if the app closed the connection on cancel, and that outcome is
        // accepted.
        try {
            check.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n").getBytes());
            check.getOutputStream().write(answer);
        } catch (IOException dropped) {
        }
        check.close();
        settle();
        assertFalse(progress.isShowing());
        // After the cancel no downloaded package file may exist, whether or not the late answer
        // got through.
        assertFalse(new File(Environment.sogouImeApkPath).exists());
    }

    @Test
    public void hotWordTabLoadsItsPage() throws Exception {
        IMEInterface.getInstance(context);
        HotdictPageBuilder tab = new HotdictPageBuilder(activity);
        View view = tab.getView();
        settle();
        // The job must have saved the hot-word list in the hot-word folder before the page text is
        // looked for.
        assertTrue(new File(Environment.hotdictDir, Environment.hotdictXmlName).exists());
        // the page is built by the tab's own thread
        for (int i = 0; i < 250 && ShowScreen.find(view, "Hot words of the week") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShowScreen.find(view, "Hot words of the week") != null);
    }


    @Test
    public void autoUpgradeBroadcastUpgradesInTheBackgroundAndPostsItsNotice() throws Exception {
        IMEInterface.getInstance(context);
        Intent intent = new Intent("sogou.action.autoupgrade");
        intent.putExtra("sogou.extra.wifi", 1);
        new AutoUpgradeReceiver().onReceive(context, intent);
        settle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The automatic upgrade reports through the notification with id 1 instead of a dialog,
        // and its ticker gives the same count as the manual update.
        assertEquals("3 new words.", String.valueOf(shadowOf(notifications).getNotification(1).tickerText));
        assertTrue(userDict().contains("微博"));
    }
}
