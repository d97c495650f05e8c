/*
 * Opens the crash-log screen with a log in its Logs extra, presses send, and checks that the
 * StandInServer kept exactly one crash-log file holding the stack trace and that the screen
 * finishes.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.InternetConnection;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogFeedBackActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set inside the test, so stopServer relies on the test having started it.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        System.clearProperty(InternetConnection.BASE_URL_KEY);
        server.stop();
    }

    @Test
    public void sendsTheCrashLogToTheServer() throws Exception {
        // Port 0 is passed, and the address the server got is published on the next line for the
        // app's connections.
        server = StandInServer.start(0, new File("stubs/server/data"), tmp.newFolder("store"));
        System.setProperty(InternetConnection.BASE_URL_KEY, server.getBaseUrl());
        Intent crash = new Intent(RuntimeEnvironment.getApplication(), LogFeedBackActivity.class)
                .putExtra("Logs", "log=java.lang.NullPointerException\n\tat unnamed.Example.run(Example.java:1)");
        LogFeedBackActivity activity = Robolectric.buildActivity(LogFeedBackActivity.class, crash).setup().get();

        activity.findViewById(R.id.btn_send_log_feedback).performClick();

        File logs = new File(server.getStore(), "crashlogs");
        // Polls up to 500 × 10 ms = 5 s; list() returns null while the crashlogs folder does not
        // yet exist.
        for (int i = 0; i < 500 && (logs.list() == null || logs.list().length == 0); i++) {
            Thread.sleep(10);
        }
        // Exactly one file is expected, so a single press must upload only once.
        assertEquals(1, logs.list().length);
        String kept = new String(Files.readAllBytes(logs.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(kept, kept.startsWith("java.lang.NullPointerException\n\tat unnamed.Example.run"));
        // After the send, the screen must have finished itself.
        assertTrue(activity.isFinishing());
    }
}
