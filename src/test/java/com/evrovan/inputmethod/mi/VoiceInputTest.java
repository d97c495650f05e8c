/*
 * Exercises voice input with a recognition service registered in the shadow package manager, so
 * the keyboard takes the recognizer path rather than the download path that VoiceDownloadTest
 * covers. Every test begins with startListening, which opens the voice keyboard and presses its
 * button. The tests then fire events through the latest ShadowSpeechRecognizer and read the result
 * from the view's left text, its state, the results dialog and the committed text. One test also
 * starts a local server and a Wi-Fi connection, then checks that the kept recording arrives as a
 * zip entry.
 */
package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.voice.VoiceInputView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

/**
 * Voice input on the keyboard: the function bar's microphone opens the voice keyboard, its
 * button starts the platform's speech recognizer (under Robolectric its shadow hands the results
 * in), the results
 * come up in a list and a tap commits one; the recording is kept and goes to the server once the
 * network comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ShowIme.Host host;
    private VoiceInputView voiceView;

    @Before
    public void startListening() {
        // The phone's speech recognizer, a service of another program.
        ComponentName service = new ComponentName("org.example.speech", "org.example.speech.Recognizer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        // SpeechRecognizer looks recognizers up by this intent action, so the filter is what makes
        // the service count as present; without it the test would take the no-recognizer path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        host = ShowIme.Host.start();
        // Registered before the host starts, so the service is already present when the microphone
        // is tapped.
        tapMicrophone(host);
        voiceView = SogouIME.getVoiceView(host.ime);
        assertEquals(View.VISIBLE, voiceView.getVisibility());
        voiceView.findViewById(R.id.voice_button).performClick();
        ShadowLooper.idleMainLooper();
        // After the looper runs, the click alone has moved the view into LISTENING; the tests rely
        // on this state and on the recognizer the click created.
        assertEquals(VoiceInputView.State.LISTENING, VoiceInputView.getState(voiceView));
        assertEquals(host.ime.getString(R.string.voice_listening), shownText());
    }

    /** The function bar, shown while nothing is typed: a tap on its microphone, the second cell. */
    static void tapMicrophone(ShowIme.Host host) {
        // The candidate area has no window under test, so it is measured to the display width with
        // unconstrained height and laid out by hand; otherwise the bar's width and height stay
        // zero and the tap below lands at x 0.
        View area = (View) SogouIME.getCandidateContainer(host.ime).getParent();
        area.measure(View.MeasureSpec.makeMeasureSpec(host.ime.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        area.layout(0, 0, area.getMeasuredWidth(), area.getMeasuredHeight());
        IMEFunctionCandidateView bar = SogouIME.getCandidateContainer(host.ime).getFunctionView();
        // Drawn once into a bitmap of the bar's own size, as it would be on screen, before the
        // touch is sent.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // A quarter of the bar's width at mid height, e.g. x 120 on a bar 480 px wide.
        float x = bar.getWidth() * 3 / 12f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // DOWN at time 0 and UP at 50 ms at the same point make a single tap; the looper then runs
        // the click's posted work.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        host.stop();
        System.clearProperty(InternetConnection.BASE_URL_KEY);
    }

    private String shownText() {
        return ((TextView) voiceView.findViewById(R.id.voice_text_left)).getText().toString();
    }

    private static ShadowSpeechRecognizer recognizer() {
        // Always the most recently created recognizer, so after a second button press it is the
        // new session's one.
        return Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private static ListView findList(View view) {
        // Depth-first search: the view itself first, then each child in order; the first ListView
        // found wins, and null means the tree has none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void pickedResultIsCommittedAndTheRecordingUploaded() throws Exception {
        recognizer().triggerOnReadyForSpeech(new Bundle());
        // What the speech service heard: 12 s of 8 kHz sound, handed on as the recognizer's
        // shadow hands on its other events.
        Object state = ReflectionHelpers.callInstanceMethod(recognizer(), "getState");
        // The listener is read reflectively from the shadow's state because the shadow has no
        // trigger for onBufferReceived; the buffer is 192000 zero bytes.
        RecognitionListener heard = ReflectionHelpers.getField(state, "recognitionListener");
        heard.onBufferReceived(new byte[12 * 16000]);
        recognizer().triggerOnEndOfSpeech();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<String>(Arrays.asList("今天天气很好", "今天天气好")));
        recognizer().triggerOnResults(results);
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListView list = findList(dialog.getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getCount());
        // Index 1 is the second result, so the committed text shows that the tapped row, not the
        // first, is used.
        list.getAdapter().getView(1, null, list).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("今天天气好", host.text());
        assertFalse(dialog.isShowing());
        // Only names made entirely of digits count as recordings, so other files in the folder are
        // ignored; one session must leave exactly one.
        String[] records = new File(Environment.voiceDirPath).list((dir, name) -> name.matches("\\d+"));
        assertEquals(1, records.length);

        // The network comes up, on a Wi-Fi of good signal: the recordings go to the server.
        StandInServer server = StandInServer.start(0, new File("stubs/server/data"), tmp.newFolder("store"));
        System.setProperty(InternetConnection.BASE_URL_KEY, server.getBaseUrl());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // An RSSI of -50 is set on the connection info before the CONNECTIVITY_ACTION broadcast,
        // so the keyboard sees a strong Wi-Fi signal when it reacts.
        shadowOf(wifi).setRssi(-50);
        shadowOf((WifiManager) host.ime.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        host.ime.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        File uploaded = new File(server.getStore(), "voice");
        // Waits up to 500 passes of 20 ms for the server to create its voice folder, running the
        // main looper on each pass.
        for (int i = 0; i < 500 && !uploaded.isDirectory(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        server.stop();
        // The first uploaded file is read as a zip and its entry names collected; the recording's
        // file name must be among them.
        ZipInputStream zip = new ZipInputStream(new FileInputStream(uploaded.listFiles()[0]));
        ArrayList<String> entries = new ArrayList<String>();
        for (java.util.zip.ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            entries.add(e.getName());
        }
        zip.close();
        assertTrue(entries.toString(), entries.contains(records[0]));
    }

    @Test
    public void recognizerErrorIsShown() {
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        ShadowLooper.idleMainLooper();

        // ERROR_NO_MATCH straight after listening, with no speech begun, returns the view to READY
        // and shows the no-speech text, not the no-match one.
        assertEquals(VoiceInputView.State.READY, VoiceInputView.getState(voiceView));
        assertEquals(host.ime.getString(R.string.voice_error_no_speech), shownText());
    }

    @Test
    public void aLaterSessionWithNoSpeechShowsNothingHeard() {
        recognizer().triggerOnReadyForSpeech(new Bundle());
        // Speech begins, handed on as the recognizer's shadow hands on its other events.
        Object state = ReflectionHelpers.callInstanceMethod(recognizer(), "getState");
        ((RecognitionListener) ReflectionHelpers.getField(state, "recognitionListener")).onBeginningOfSpeech();
        recognizer().triggerOnEndOfSpeech();
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        ShadowLooper.idleMainLooper();
        // Speech had begun before the same error here, so the no-match text is shown instead: the
        // message depends on whether speech began.
        assertEquals(host.ime.getString(R.string.voice_error_no_match), shownText());

        voiceView.findViewById(R.id.voice_button).performClick();
        ShadowLooper.idleMainLooper();
        recognizer().triggerOnReadyForSpeech(new Bundle());
        // The second session never begins speech, so the timeout must show the no-speech text;
        // this proves the first session's begun speech does not carry over.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        ShadowLooper.idleMainLooper();

        assertEquals(host.ime.getString(R.string.voice_error_no_speech), shownText());
    }
}
