/*
 * Runs the input method against a local HTTP server started from stubs/server/data, whose base url
 * is put in the system property named by InternetConnection.BASE_URL_KEY. setUp clears the engine,
 * the Environment and BackgroundService singletons and the upgrade receiver's cloud task, so
 * nothing from an earlier test carries over. tearDown stops the host and the server and resets the
 * static cloud flags and lengths. The helpers tie real time to looper time: pause, waitForCloud
 * and cloudWordFor sleep and idle in small steps, so both the network thread and the main looper
 * make progress.
 */
package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/**
 * Cloud input against the stand-in server (stubs/server, data/cloud/cloud.txt): the typed pinyin
 * goes through the engine's cloud request and its word comes up in the cloud view of the
 * candidate bar, tapped as a finger does.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudInputTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private ShowIme.Host host;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed, and the tests read the actual address back through getBaseUrl and
        // getPort.
        server = StandInServer.start(0, new File("stubs/server/data"), tmp.newFolder("store"));
        System.setProperty(InternetConnection.BASE_URL_KEY, server.getBaseUrl());
        // a new process: no engine, paths nor service left from an earlier test
        IMEInterface.releaseInstance();
        for (Class<?> c : new Class<?>[] {Environment.class, BackgroundService.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            // The fields are static, so set takes null as the target object.
            instance.set(null, null);
        }
        Field task = AutoUpgradeReceiver.class.getDeclaredField("cloudInputTask");
        task.setAccessible(true);
        task.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        // the qwerty keyboard for Chinese, as SogouIMETest chooses it
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_keyboard_portrait_chinese), "2").commit();
        host = ShowIme.Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
        System.clearProperty(InternetConnection.BASE_URL_KEY);
        // These are static. Without the reset, the next test would start with cloud input already
        // on, and waitForCloud would not wait for its ping.
        SogouIME.cloudReady = false;
        SogouIME.cloudInputOn = false;
        IMEInterface.mCloudDownLen = -1;
        IMEInterface.mCloudUploadLen = -1;
    }

    /**
     * The ping at the start of input finds the server and switches cloud input on; words of
     * cloud.txt come up in the cloud view and a tap commits them, ending the composing; a pinyin
     * the cloud doesn't know brings no word and no failed exchange.
     */
    @Test
    public void cloudWordsComeUpAndTapsCommitThem() throws Exception {
        waitForCloud();
        host.step("mode:cn");
        ShadowLooper.idleMainLooper();
        UpgradeDictionary.StatisticsData stats = UpgradeDictionary.StatisticsData.getInstance(RuntimeEnvironment.getApplication());
        // The failure count is read before typing; the last assertion requires it unchanged.
        int failures = stats.cloudInputFailCount;

        assertEquals("云输入", cloudWordFor("yunshuru"));
        tapCloudWord();
        assertEquals("云输入", host.text());
        assertEquals("", host.composing());

        // No cloud word for this pinyin, so the engine's first candidate is committed instead.
        assertEquals(null, cloudWordFor("zhongguo"));
        host.step("pick:0");
        assertEquals("云输入中国", host.text());

        assertEquals("你好世界", cloudWordFor("nihaoshijie"));
        tapCloudWord();
        assertEquals("云输入中国你好世界", host.text());
        assertEquals("", host.composing());
        assertEquals(failures, stats.cloudInputFailCount);
    }

    /**
     * At half a second and at a second between taps the last input goes to the cloud and its word
     * shows, also when the cloud answers the input before it only after the last tap.
     */
    @Test
    public void cloudWordShowsAtANormalTypingPace() throws Exception {
        waitForCloud();
        host.step("mode:cn");
        for (int pace : new int[] {500, 1000}) {
            Socket slowRequest = null;
            for (char c : "yunshuru".toCharArray()) {
                // The held request is opened when r is typed, so the lookups for the last two
                // letters wait behind it.
                if (c == 'r') {
                    // a slow network: the stand-in server, one request at a time, is held by one whose body comes late
                    slowRequest = new Socket("127.0.0.1", server.getPort());
                    slowRequest.getOutputStream().write("POST /cloud/input HTTP/1.1\r\nContent-Length: 1\r\n\r\n".getBytes());
                }
                host.press(c);
                pause(pace);
            }
            // The single byte completes the Content-Length of 1 and frees the server for the
            // waiting lookups.
            slowRequest.getOutputStream().write(0);
            slowRequest.close();
            // An empty pinyin types nothing, so cloudWordFor only waits for the word of what was
            // already typed.
            assertEquals("pace " + pace, "云输入", cloudWordFor(""));
            // Tapping commits the word, so the next pace starts with no composing text.
            tapCloudWord();
        }
    }

    /**
     * Closing the input method at once after typing, and closing it while the lookup waits on a
     * slow network: no exception, and the next start's cloud input works.
     */
    @Test
    public void closingAfterTypingLeavesCloudInputWorking() throws Exception {
        waitForCloud();
        host.step("mode:cn");
        List<Throwable> uncaught = new ArrayList<>();
        // Uncaught exceptions on any thread are collected instead of lost; the list must be empty
        // at the end.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        host.step("yunshuru");
        host.stop();
        // After stop, no message 29 may remain queued on the IME's handler.
        assertFalse("lookup left queued", SogouIME.getHandler(host.ime).hasMessages(29));
        host = ShowIme.Host.start();
        // the lookup goes out on a slow network (held as above) and the input method closes meanwhile
        Socket slowRequest = new Socket("127.0.0.1", server.getPort());
        slowRequest.getOutputStream().write("POST /cloud/input HTTP/1.1\r\nContent-Length: 1\r\n\r\n".getBytes());
        host.step("yunshuru");
        pause(600);
        // the request queue's worker prints what the lookup throws
        PrintStream stderr = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captured from the stop until after the held request finishes and 1.5 s pass, so output
        // from the late reply is caught.
        System.setErr(new PrintStream(printed, true));
        host.stop();
        slowRequest.getOutputStream().write(0);
        slowRequest.close();
        pause(1500);
        // Restored before the assertions, so a failure message prints normally.
        System.setErr(stderr);
        Thread.setDefaultUncaughtExceptionHandler(null);
        host = ShowIme.Host.start();
        assertEquals(new ArrayList<>(), uncaught);
        assertFalse(printed.toString(), printed.toString().contains("Exception"));
        // The restarted host must still get the cloud word.
        assertEquals("云输入", cloudWordFor("yunshuru"));
    }

    /** Real and looper time pass together, as on a device. */
    private static void pause(int millis) throws InterruptedException {
        // For example, 500 ms is 25 rounds of a 20 ms sleep followed by 20 ms of looper time.
        for (int t = 0; t < millis; t += 20) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** The ping at the start of input switches cloud input on. */
    private static void waitForCloud() throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s of real time, before the assertion.
        for (int i = 0; i < 250 && !SogouIME.cloudInputOn; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(SogouIME.cloudInputOn);
    }

    /** Types the pinyin, pauses as a user does and gives the cloud view's word once it shows. */
    private String cloudWordFor(String pinyin) throws InterruptedException {
        for (char c : pinyin.toCharArray()) {
            host.press(c);
            ShadowLooper.idleMainLooper();
        }
        // Idles the looper for 500 ms, the user's pause, so a lookup held back while typing can go
        // out.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        CandidateCloudView cloudView = SogouIME.getPopupOffset(host.ime).getCloudView();
        // Then waits up to 100 rounds of 20 ms real time for the answer to arrive and the view to
        // show.
        for (int i = 0; i < 100 && cloudView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // null when the view never became visible.
        return cloudView.getVisibility() == View.VISIBLE ? CandidateCloudView.getText(cloudView).toString() : null;
    }

    /** Taps the cloud word where the cloud view drew it. */
    private void tapCloudWord() {
        CandidateCloudView cloudView = SogouIME.getPopupOffset(host.ime).getCloudView();
        host.draw();
        // Scans every pixel row by row. The first point with hit index 0 is the top-left edge of
        // the word's area, so the tap goes 2 px further in to land inside it.
        for (int y = 0; y < cloudView.getHeight(); y++) {
            for (int x = 0; x < cloudView.getWidth(); x++) {
                if (CandidateCloudView.findHitIndex(cloudView, x, y) == 0) {
                    host.tap(cloudView, x + 2, y + 2);
                    return;
                }
            }
        }
        throw new AssertionError("no cloud word drawn");
    }
}
