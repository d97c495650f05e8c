/*
 * Checks how the gesture window splits touches: a tap is passed through to the action listener,
 * while a stroke is taken as a gesture. The window is built on a real activity's decor view. A
 * listener records each callback as a string and copies the recognized point array, so the test
 * can assert both the callback order and the packed layout. The tap phase runs first, and the
 * record is cleared before the stroke. Recognition of the stroke is posted, so the main looper is
 * advanced a second before its result is checked.
 */
package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sohu.inputmethod.gesture.Gesture;
import com.sohu.inputmethod.gesture.GestureOverlayView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureWindowTest {

    /**
     * A tap passes through the overlay to the action listener and ends with its up; a stroke is
     * taken as a gesture (the listener's touch is cancelled) and, after the release time, handed
     * on with its points packed.
     */
    @Test
    public void tapsPassThroughAndStrokesAreRecognized() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GestureWindow window = new GestureWindow(activity, activity.getWindow().getDecorView(), 0, 0);
        final List<String> calls = new ArrayList<String>();
        // A one-element array lets the anonymous listener, which can only capture effectively
        // final locals, hand the points back to the test.
        final short[][] recognized = new short[1][];
        window.setActionListener(new GestureWindow$GestureActionListener() {
            public void onGestureStart(GestureOverlayView overlay, MotionEvent event) {
                calls.add("start " + MotionEvent.actionToString(event.getAction()));
            }

            public boolean onGestureRecognize(short[] points, Gesture gesture) {
                calls.add("recognize " + gesture.getStrokesCount());
                recognized[0] = points.clone();
                return false;
            }

            public void onGestureEnd(GestureOverlayView overlay, MotionEvent event) {
                calls.add("end " + MotionEvent.actionToString(event.getAction()));
            }
        });
        // The window is shown before its content view is searched for the overlay below.
        window.showWindow();
        View overlay = window.getContentView().findViewById(R.id.gestures_overlay);

        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, with no move between them, is the tap
        // case: the listener gets both events as starts, then the up as an end.
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 50, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals("[start ACTION_DOWN, start ACTION_UP, end ACTION_UP]", calls.toString());

        calls.clear();
        time = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // Twenty moves, 10 px and 10 ms apart, carry x from 20 to 210 along y = 100, so the stroke
        // runs 200 px from the down at x = 10.
        for (int i = 1; i <= 20; i++) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 10, 100, 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, 210, 100, 0));
        // The listener's touch is cancelled as soon as the finger is released, before recognition
        // runs.
        assertEquals("end ACTION_CANCEL", calls.get(calls.size() - 1));
        // Recognition waits out the release time on the main looper; one second of looper time
        // lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("recognize 1", calls.get(calls.size() - 1));
        // x, y of the first point, and the stroke's and the whole's ends.
        assertEquals(10, recognized[0][0]);
        assertEquals(100, recognized[0][1]);
        // The loop steps over x, y pairs until the first -1, which marks the stroke's end; end
        // then indexes that marker.
        int end = 0;
        while (recognized[0][end] != -1) {
            end += 2;
        }
        // The slot after the stroke's marker holds 0, and the slot at end + 3 holds -1 for the end
        // of the whole gesture.
        assertEquals(0, recognized[0][end + 1]);
        assertEquals(-1, recognized[0][end + 3]);
        // The last point before the marker has the release x, 210.
        assertEquals(210, recognized[0][end - 2]);
    }
}
