package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;

import java.io.File;
import java.lang.reflect.Field;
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
 * Cloud input: with it on, the typed pinyin goes through the engine's cloud request to the
 * stand-in server (stubs/server, data/cloud/cloud.txt) and its word comes up in the cloud view of
 * the candidate bar.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudInputTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private ShowIme.Host host;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, new File("stubs/server/data"), tmp.newFolder("store"));
        System.setProperty(InternetConnection.BASE_URL_KEY, server.getBaseUrl());
        // a new process: no engine, paths nor service left from an earlier test
        IMEInterface.releaseInstance();
        for (Class<?> c : new Class<?>[] {Environment.class, BackgroundService.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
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
        SogouIME.cloudReady = false;
        SogouIME.cloudInputOn = false;
        IMEInterface.mCloudDownLen = -1;
        IMEInterface.mCloudUploadLen = -1;
    }

    @Test
    public void typedPinyinBringsTheCloudWord() throws Exception {
        SogouIME.cloudReady = true;
        host.ime.checkNetworkState();
        host.step("mode:cn");
        ShadowLooper.idleMainLooper();
        for (char c : "yunshuru".toCharArray()) {
            host.press(c);
            ShadowLooper.idleMainLooper();
        }
        // typing pauses: the upload starts
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        CandidateCloudView cloudView = SogouIME.getPopupOffset(host.ime).getCloudView();
        for (int i = 0; i < 250 && cloudView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, cloudView.getVisibility());
        assertEquals("云输入", CandidateCloudView.getText(cloudView).toString());
    }
}
