package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.voice.VoiceInputView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * Voice input on the keyboard: the voice type shows the voice view, its button starts the
 * platform's speech recognizer (under Robolectric its shadow hands the results in), the results
 * come up in a list and a tap commits one.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
    private ShowIme.Host host;
    private VoiceInputView voiceView;

    @Before
    public void startListening() {
        host = ShowIme.Host.start();
        // The voice type, chosen as the guide chooses a type (the default theme has no key for it).
        host.ime.setKeyboardType(IMEInterface.IME_TYPE_VOICE, 1);
        ShadowLooper.idleMainLooper();
        voiceView = SogouIME.getVoiceView(host.ime);
        assertEquals(View.VISIBLE, voiceView.getVisibility());
        voiceView.findViewById(R.id.voice_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(VoiceInputView.State.LISTENING, VoiceInputView.getState(voiceView));
    }

    @After
    public void stop() {
        host.stop();
    }

    private static ShadowSpeechRecognizer recognizer() {
        return Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private static ListView findList(View view) {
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
    public void pickedResultIsCommitted() {
        recognizer().triggerOnReadyForSpeech(new Bundle());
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
        list.getAdapter().getView(1, null, list).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("今天天气好", host.text());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recognizerErrorIsShown() {
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        ShadowLooper.idleMainLooper();

        assertEquals(VoiceInputView.State.READY, VoiceInputView.getState(voiceView));
        assertEquals(host.ime.getString(R.string.voice_error_no_speech),
                ((TextView) voiceView.findViewById(R.id.voice_text_left)).getText().toString());
    }
}
