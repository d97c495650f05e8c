/*
 * Sets options by touching the real settings screens, restarts the input method through ShowIme's
 * host, and checks the effect on key feedback, the candidate bar, the keyboard height and the
 * symbol keyboard. A shadow on the audio manager records each sound effect into a static list, and
 * Robolectric's vibrator shadow gives the last pattern, so feedback is compared without a device.
 * The touch helpers scroll a list row into view, aim at the row's seek bar when it has one, and
 * hold the press while the main looper's clock advances. The keyboard manager singleton is cleared
 * before each test. restart lets the pending network work settle before it stops the previous
 * host.
 */
package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.settings.UserSymbolEdit;
import com.sohu.inputmethod.settings.UserSymbolList;
import com.sohu.inputmethod.ui.Keyboard;
import com.sohu.inputmethod.ui.KeyboardView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import unnamed.KeyInfo;

/**
 * Options set on their settings screens, then the input method started as ShowIme starts it and
 * its keys touched: the key sound and vibration, the user's symbols on the symbol keyboard, and the
 * text size and keyboard height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeySoundAndUserSymbolsTest.KeyClicks.class)
public class KeySoundAndUserSymbolsTest {

    /** Robolectric's audio manager, which also notes the sound effects played. */
    @Implements(AudioManager.class)
    public static class KeyClicks extends ShadowAudioManager {
        /**
         * The list is static, so it keeps its entries across restarts and tests; a test clears it
         * before it counts again.
         */
        static final List<Integer> played = new ArrayList<Integer>();

        /**
         * Instead of playing the effect, records its type; the volume is ignored.
         */
        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            played.add(effectType);
        }
    }

    private ShowIme.Host host;

    @Before
    public void newProcess() {
        // No keyboards or styles kept from an earlier test's application.
        ReflectionHelpers.setStaticField(com.sohu.inputmethod.ui.KeyboardManager.class, "instance", null);
    }

    @After
    public void stop() {
        // A test that never started the input method leaves host null.
        if (host != null) {
            settle();
            host.stop();
        }
        // The settings screen installs a process-wide handler that ends the process.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Starts the input method afresh, as ShowIme does. */
    private void restart() {
        if (host != null) {
            settle();
            host.stop();
        }
        host = ShowIme.Host.start();
    }

    /** The cloud ping sent at the start of input ends while the input method is still there. */
    private static void settle() {
        try {
            // The checked InterruptedException from waiting on the network jobs becomes an
            // assertion failure.
            com.sohu.inputmethod.internet.NetworkJobsTest.settle();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list scrolled into view. */
    private static View row(ListView list, int position) {
        // After setSelection scrolls and the layout runs, the row's view is the child at its
        // position less the first visible position; for example, row 12 with row 9 first visible
        // is child 3.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void touch(View view, float x, float y, long holdMillis) {
        long time = SystemClock.uptimeMillis();
        // The looper advances by holdMillis between the down and the up, so a hold at least as
        // long as the long-press timeout lets long-press callbacks run.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        // A list takes the click once the pressed state has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** Touches the key of the IME's keyboard whose code or face (hint) is given. */
    private void touchKey(int code, String face) {
        KeyboardView view = SogouIME.getKeyboardView(host.ime);
        for (Object k : view.getKeyboard().getKeys()) {
            KeyInfo key = (KeyInfo) k;
            // With a null face, the key is matched by its first code; otherwise it is matched by
            // its hint, where a null hint counts as empty.
            if (face == null ? key.getCode(0) == code : face.contentEquals(key.hint == null ? "" : key.hint)) {
                // The key's centre, in the keyboard view's own coordinates.
                touch(view, key.x + key.width / 2f, key.y + key.height / 2f, 50);
                return;
            }
        }
        throw new AssertionError("no key " + code + " " + face);
    }

    /** Touches an option's row on the main settings screen, or its bar at that fraction of it. */
    private static void touchOption(SogouIMESettings settings, int key, float fraction) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Matches the list item by identity with the preference that the key string names.
            if (list.getItemAtPosition(i) == settings.findPreference(settings.getString(key))) {
                View row = row(list, i);
                View bar = row.findViewById(R.id.seekbar);
                // A row without a seek bar is touched at that fraction of its width and at its
                // vertical middle, through the list, so the list handles the click.
                if (bar == null) {
                    touch(list, row.getWidth() * fraction, row.getTop() + row.getHeight() / 2f, 50);
                } else {
                    // The track is the bar's width less its padding, and the touch lands that
                    // fraction along it from the left padding; with width 300 and 20 px padding on
                    // each side, the track is 260 and 0.5 lands at x 150.
                    int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
                    touch(bar, bar.getPaddingLeft() + track * fraction, bar.getHeight() / 2f, 50);
                }
                return;
            }
        }
        throw new AssertionError("no row " + settings.getString(key));
    }

    @Test
    public void keyPressPlaysTheClickAndVibratesAsSet() {
        SogouIMESettings settings = Robolectric.buildActivity(SogouIMESettings.class).setup().get();
        idle();
        // A tap on the sound row toggles it, and the vibration bar is set to its middle.
        touchOption(settings, R.string.pref_sound, 0.5f);
        touchOption(settings, R.string.pref_vibrate_value, 2 / 4f);
        // The input method reads these options when it starts, so it is restarted after they
        // change.
        restart();
        touchKey('a', null);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(Arrays.asList(AudioManager.FX_KEYPRESS_STANDARD), KeyClicks.played);
        assertArrayEquals(new long[] { 1, 116 }, shadowOf(vibrator).getPattern());

        // Both off on the screen: a key press is silent and still.
        touchOption(settings, R.string.pref_sound, 0.5f);
        touchOption(settings, R.string.pref_vibrate_value, 0f);
        // Both records are cleared before the restart, so only the next key press counts.
        KeyClicks.played.clear();
        ShadowVibrator.reset();
        restart();
        touchKey('a', null);
        assertEquals(Arrays.asList(), KeyClicks.played);
        // A key press with vibration off leaves the shadow without a pattern.
        assertNull(shadowOf(vibrator).getPattern());
    }

    /** The size of the candidate bar's text, as it paints it. */
    private float candidateTextSize() throws Exception {
        // The paint is read by reflection from the bar view that the candidate container holds.
        java.lang.reflect.Field paint = HorizontalCandidateView.class.getDeclaredField("textPaint");
        paint.setAccessible(true);
        return ((android.graphics.Paint) paint.get(SogouIME.getCandidateContainer(host.ime).getKeyboardView())).getTextSize();
    }

    @Test
    public void textSizeReachesTheCandidateBarOnTheNextStart() throws Exception {
        SogouIMESettings settings = Robolectric.buildActivity(SogouIMESettings.class).setup().get();
        idle();
        // The far right end of the bar is the largest text size; the size is checked only after a
        // restart.
        touchOption(settings, R.string.pref_text_size, 1f);
        restart();
        assertEquals(30.0f, candidateTextSize(), 0f);

        touchOption(settings, R.string.pref_text_size, 0f);
        restart();
        assertTrue(candidateTextSize() < 30.0f);
    }

    @Test
    public void keyboardHeightRowSetsTheNextKeyboard() {
        SogouIMESettings settings = Robolectric.buildActivity(SogouIMESettings.class).setup().get();
        idle();
        // A first start gives the default height that both ends of the bar are compared against.
        restart();
        int height = SogouIME.getKeyboardView(host.ime).getKeyboard().getKeyboardHeight();
        // The bar's right end must give a taller keyboard and its left end a shorter one, each
        // after a restart.
        touchOption(settings, R.string.pref_keyboard_height, 1f);
        restart();
        assertTrue(SogouIME.getKeyboardView(host.ime).getKeyboard().getKeyboardHeight() > height);

        touchOption(settings, R.string.pref_keyboard_height, 0f);
        restart();
        assertTrue(SogouIME.getKeyboardView(host.ime).getKeyboard().getKeyboardHeight() < height);
    }

    /** Adds a symbol through the list's menu and its edit screen. */
    private static void add(UserSymbolList list, String name, String symbol) {
        // Menu.FIRST is the list's add item; it starts the edit screen for a result, and that
        // request's intent is used to build the edit activity.
        shadowOf(list).clickMenuItem(Menu.FIRST);
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        Activity edit = Robolectric.buildActivity(UserSymbolEdit.class, request.intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_symbol_name)).setText(name);
        ((EditText) edit.findViewById(R.id.et_symbol_text)).setText(symbol);
        edit.findViewById(R.id.btn_symbol_save).performClick();
        // Feeds the edit screen's result code and intent back to the list, which then takes the
        // new symbol in.
        shadowOf(list).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
    }

    /** Starts the IME, goes to the symbol keyboard and gives the faces of its user keys. */
    private List<String> symbolKeyboard() {
        restart();
        // Presses the mode key, code -2, at most four times, stopping once the status reports a
        // symbol input type.
        for (int i = 0; i < 4 && !IMEInterface.isSymbolIME(SogouIME.getImeStatusInfo(host.ime).imeType); i++) {
            touchKey(-2, null);
        }
        List<String> faces = new ArrayList<String>();
        for (Object k : SogouIME.getKeyboardView(host.ime).getKeyboard().getKeys()) {
            KeyInfo key = (KeyInfo) k;
            // Only user symbol keys are collected, by hint and in keyboard order; String.valueOf
            // turns a null hint into the text null.
            if (Keyboard.isUserSymbolKey(key)) {
                faces.add(String.valueOf(key.hint));
            }
        }
        return faces;
    }

    @Test
    public void symbolsOfTheListAreTypedFromTheSymbolKeyboard() {
        UserSymbolList list = Robolectric.buildActivity(UserSymbolList.class).setup().get();
        // None yet: the keys stay blank; those added later still appear.
        assertEquals(Arrays.asList(), symbolKeyboard());
        add(list, "xing", "★");
        add(list, "jian", "→");

        // Each symbolKeyboard call restarts the input method, so the keyboard is rebuilt from the
        // list as it stands.
        assertEquals(Arrays.asList("xing", "jian"), symbolKeyboard());
        // Code 0 is ignored because a face is given; the key's face is the symbol's name, and
        // tapping it commits the symbol.
        touchKey(0, "xing");
        assertEquals("★", host.text());

        // A long press on the first row deletes it, once confirmed.
        View first = row(list.getListView(), 0);
        // Holding for twice the long-press timeout lets the list's long press fire before the up.
        touch(list.getListView(), first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f,
                2 * ViewConfiguration.getLongPressTimeout());
        // The confirmation dialog's positive button deletes the row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Arrays.asList("jian"), symbolKeyboard());
        touchKey(0, "jian");
        assertEquals("→", host.text());
    }

    /**
     * On the symbol keyboard the more button opens the categories: the second one's symbols show
     * in the grid and a tapped one is committed; the user's category, scrolled to, holds the
     * user's symbols by name, a tapped name committing its symbol.
     */
    @Test
    public void symbolCategoriesOpenFromTheSymbolKeyboard() {
        UserSymbolList list = Robolectric.buildActivity(UserSymbolList.class).setup().get();
        add(list, "xing", "★");
        symbolKeyboard();
        // openGrid taps the bar's more button; the returned container holds the tab column and the
        // symbol grid.
        CandidateGridViewContainer grid = host.openGrid();
        VerticalCandidateView tab = grid.getTabCandidateView();
        List categories = ShowIme.Host.itemRects(tab);
        // There is one tab for each entry of the symbol_categories array.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getTextArray(R.array.symbol_categories).length,
                categories.size());

        RectF second = (RectF) categories.get(1);
        // Taps the centre of the second category, then the second item of the grid it shows.
        host.tap(tab, second.centerX(), second.centerY());
        RectF symbol = (RectF) ShowIme.Host.itemRects(grid.getGridCandidateView()).get(1);
        host.tap(grid.getGridCandidateView(), symbol.centerX(), symbol.centerY());
        assertEquals("》", host.text());

        // The user's category is the last tab. Its rectangle is in the column's content
        // coordinates, so it lies out of view while its bottom is below the column's scroll
        // position plus its height.
        RectF user = (RectF) categories.get(categories.size() - 1);
        View column = (View) tab.getParent();
        // At most ten taps on the right button, each followed by twenty 20 ms frames, until the
        // column has scrolled far enough.
        for (int i = 0; i < 10 && user.bottom > column.getScrollY() + column.getHeight(); i++) {
            host.tap(grid.findViewById(R.id.button_right));
            // The column scrolls on while frames are drawn.
            for (int frame = 0; frame < 20; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                host.draw();
            }
        }
        host.tap(tab, user.centerX(), user.centerY());
        // The user's category lists xing as its first item; tapping it appends ★ after the 》
        // committed earlier.
        symbol = (RectF) ShowIme.Host.itemRects(grid.getGridCandidateView()).get(0);
        host.tap(grid.getGridCandidateView(), symbol.centerX(), symbol.centerY());
        assertEquals("》★", host.text());
    }
}
