package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/**
 * The microphone on a phone with no speech recognizer: the voice package is downloaded from the
 * stand-in server in the background and its notice, tapped, offers to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearServer() {
        System.clearProperty(InternetConnection.BASE_URL_KEY);
    }

    @Test
    public void noRecognizerDownloadsTheVoicePackageAndOffersItsInstall() throws Exception {
        StandInServer server = StandInServer.start(0, new File("stubs/server/data"), tmp.newFolder("store"));
        System.setProperty(InternetConnection.BASE_URL_KEY, server.getBaseUrl());
        ShowIme.Host host = ShowIme.Host.start();
        NotificationManager notices = (NotificationManager) host.ime.getSystemService(Context.NOTIFICATION_SERVICE);
        // a new-software notice stands; the download in the background takes it away
        new AutoUpgradeReceiver().onReceive(host.ime, new Intent("sogou.action.upgrade.manually.tips.twoyears"));
        assertNotNull(shadowOf(notices).getNotification(3));
        VoiceInputTest.tapMicrophone(host);
        String done = host.ime.getString(R.string.msg_custom_download_completed_title);
        for (int i = 0; i < 500 && (shadowOf(notices).getNotification(110) == null
                || !done.equals(String.valueOf(shadowOf(notices).getNotification(110).tickerText))); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        server.stop();

        assertNull(shadowOf(notices).getNotification(3));
        Notification notice = shadowOf(notices).getNotification(110);
        assertEquals(done, String.valueOf(notice.tickerText));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/voice/GoogleVoice.apk").toPath()),
                Files.readAllBytes(new File(Environment.sogouImeApkPath).toPath()));
        notice.contentIntent.send();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.ime.getString(R.string.voice_install_google_service_content), String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        host.stop();
    }
}
