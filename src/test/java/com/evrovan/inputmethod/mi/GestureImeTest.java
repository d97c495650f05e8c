/*
 * Drives the shown input method through touch streams on its gesture overlay and handwriting pad.
 * The first test saves a gesture store before the host starts, so the running overlay can match a
 * drawn stroke to the stored action. The second goes through the mode key's long-press panel to
 * the stroke keyboard and then to the handwriting pad. Both use draw() to produce a straight
 * stroke, then advance the main looper past the release delay, since recognition runs only after
 * that delay.
 */
package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.gesture.Gesture;
import com.sohu.inputmethod.settings.SettingManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CandidateBuilder;

/**
 * Gestures and handwriting drawn over the keyboard of the running input method (ShowIme's host).
 */
@RunWith(RobolectricTestRunner.class)
public class GestureImeTest {

    /** With gestures on, drawing the stored gesture of "Space" types a space. */
    @Test
    public void drawingAStoredGesturePerformsItsAction() throws Exception {
        // Initialised first so Environment.filesDirPath is set before the store's file is built on
        // it.
        Environment.initInstance(RuntimeEnvironment.getApplication());
        SettingManager.getInstance(RuntimeEnvironment.getApplication()).setSystemGestureEnabled(true);
        // The gesture list's store holds a gesture (a stroke to the right) mapped to Space.
        CandidateBuilder store = new CandidateBuilder(new File(Environment.filesDirPath, "gestures"));
        Gesture stored = new Gesture();
        ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
        // 21 points at x 20 to 220 in steps of 10 along y 100, 10 ms apart; this is the same line
        // that draw() traces below.
        for (int i = 0; i <= 20; i++) {
            points.add(new GesturePoint(20 + i * 10, 100, i * 10));
        }
        stored.addStroke(new GestureStroke(points));
        stored.setActionIndex(2);
        // 32 is the key code of a space character, which the test expects as the committed text.
        stored.setKeyCode(32);
        store.addGesture("Space", stored);
        // Saved before the host starts, so the running input method finds the gesture on disk.
        store.save();

        ShowIme.Host host = ShowIme.Host.startShown();
        View overlay = SogouIME.getGestureWindow(host.ime).getContentView().findViewById(R.id.gestures_overlay);
        // From (20,100) to (220,100): 200 px gives 20 moves.
        draw(overlay, 20, 100, 220, 100);
        // The overlay waits the release time for more strokes, then reports the gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(" ", host.text());
        host.stop();
    }

    /**
     * After a round of the mode key through the symbol keyboard back to Chinese, holding it opens
     * the panel of input types; a touch on the keyboard closes it and types nothing. Its stroke
     * item gives the stroke keyboard, where 1 2 give 十 first. Held again, its handwriting item
     * gives the handwriting pad, where a horizontal stroke gives 一 first; picking it commits it.
     */
    @Test
    public void aHorizontalStrokeInHandwritingGivesItsCandidate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_keyboard_portrait_chinese), "2").commit();
        ShowIme.Host host = ShowIme.Host.startShown();
        host.step("mode:sym");
        // A round through the symbol keyboard and back to Chinese comes before the long press, as
        // the test's description requires.
        assertTrue(IMEInterface.isSymbolIME(SogouIME.getImeStatusInfo(host.ime).imeType));
        host.step("mode:cn");
        // The key with code -2 held for 1000 ms opens the panel of input types.
        host.touch(host.key(-2), 1000);
        PopupWindow panel = SogouIME.getFloatFunctionPopup(host.ime);
        assertTrue(panel.isShowing());
        // A 0 ms touch on q closes the panel without typing anything.
        host.touch(host.key('q'), 0);
        assertFalse(panel.isShowing());
        assertEquals("", host.text());
        host.touch(host.key(-2), 1000);
        panel.getContentView().findViewById(R.id.ime_switch_bihua_layout).performClick();
        // Idling runs the switch that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        host.step("12");
        // substring(2) drops the "0:" index prefix of the first candidate.
        assertEquals("十", host.candidates(1).substring(2));
        // Two deletes clear the two strokes typed.
        host.step("del");
        host.step("del");
        host.touch(host.key(-2), 1000);
        assertTrue(panel.isShowing());
        panel.getContentView().findViewById(R.id.ime_switch_hw_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        assertTrue(IMEInterface.isHandwritingIME(SogouIME.getImeStatusInfo(host.ime).imeType));
        View pad = SogouIME.getKeyboardContainer(host.ime).findViewById(R.id.handwriting_view);
        // Nearly horizontal, 180 px across and 4 px down.
        draw(pad, 20, 60, 200, 64);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("一", host.candidates(1).substring(2));
        host.step("pick:0");
        assertEquals("一", host.text());
        host.stop();
    }

    /** A straight stroke, in steps of 10 px. */
    private static void draw(View overlay, float x0, float y0, float x1, float y1) {
        long time = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Example: hypot(180, 4) is about 180.04, so 18 moves after truncation; the last move, at
        // i equal to steps, lands exactly on the end point, and a stroke under 10 px gets no
        // moves, only down and up.
        int steps = (int) (Math.hypot(x1 - x0, y1 - y0) / 10);
        for (int i = 1; i <= steps; i++) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        // Lifted 10 ms after the last move, at the end point.
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time + steps * 10 + 10, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
