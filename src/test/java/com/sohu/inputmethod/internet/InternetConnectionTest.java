/*
 * Runs InternetConnection against a StandInServer serving the stubs/server/data folder on a free
 * port, one server per test. The app reaches it through the BASE_URL_KEY system property, which
 * setUp sets and tearDown clears. One test covers the cloud exchange and how it fails once the
 * server is gone. The other covers a resumed download and the sizes its TransferListener reports.
 */
package com.sohu.inputmethod.internet;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * InternetConnection against the stand-in server: the cloud-input exchange and a download that
 * goes on from where it stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetConnectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the base URL is read back from the started
        // server.
        server = StandInServer.start(0, new File("stubs/server/data"), tmp.newFolder());
        System.setProperty(InternetConnection.BASE_URL_KEY, server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(InternetConnection.BASE_URL_KEY);
    }

    /** The engine's request (its length, then the pinyin) goes up, the candidates come back. */
    @Test
    public void exchangeBringsTheServersCandidate() {
        byte[] pinyin = "yunshuru".getBytes(StandardCharsets.US_ASCII);
        byte[] up = new byte[pinyin.length + 1];
        // The first byte holds the whole request's length, that byte included: 8 pinyin bytes make
        // a 9-byte array with up[0] = 9.
        up[0] = (byte) up.length;
        System.arraycopy(pinyin, 0, up, 1, pinyin.length);
        byte[] out = new byte[380];
        InternetConnection connection = new InternetConnection(context, null);
        assertEquals(35, connection.exchangeCloudData(up, out));
        assertEquals("云输入\n", new String(out, 0, connection.getCloudDownLen(), StandardCharsets.UTF_8));

        server.stop();
        // With the server stopped, the exchange returns 0 and getCloudDownLen reports -1, so
        // callers must check the length before reading out.
        assertEquals(0, connection.exchangeCloudData(up, out));
        assertEquals(-1, connection.getCloudDownLen());
    }

    /**
     * A partial file is completed with a Range request: its own first part stays (zeros here),
     * the rest comes from the server; the listener is told the whole size.
     */
    @Test
    public void downloadResumesAPartialFile() throws Exception {
        byte[] whole = Files.readAllBytes(new File("stubs/server/data/files/SogouIME.apk").toPath());
        File file = tmp.newFile("SogouIME.apk");
        // A 1000-byte file of zeros is the partial file; the resume position equals its length, so
        // only the remaining bytes are requested.
        Files.write(file.toPath(), new byte[1000]);
        final int[] sizes = new int[2];
        InternetConnection connection = new InternetConnection(context, null);
        connection.setTransferListener(new HttpClients.Interfaces.TransferListener() {
            public void onStartTransfer(int total) {
                sizes[0] = total;
            }

            public void onTransferring(int done, int total) {
            }

            public void onFinishTransfer(int done, int total) {
                sizes[1] = done;
            }
        });
        connection.setResume(true);
        connection.setResumePosition(1000);
        assertEquals(24, connection.downloadFile(server.getBaseUrl() + "files/SogouIME.apk", file.getPath()));
        assertEquals(whole.length, sizes[0]);
        assertEquals(whole.length, sizes[1]);
        byte[] expected = whole.clone();
        // The expected file is the server's with its first 1000 bytes zeroed: the local start is
        // kept, not fetched again, and the tail is appended after it.
        Arrays.fill(expected, 0, 1000, (byte) 0);
        assertEquals(Arrays.toString(expected), Arrays.toString(Files.readAllBytes(file.toPath())));
    }
}
