/*
 * Verifies that each engine-related setting changes what typing produces. change() opens a
 * settings activity, taps preference rows as its list would and closes it; start() restarts the
 * host in Chinese so the new values are read; keys() types and returns the candidates in a
 * normalized form. Each test compares results before and after a change, and several call change()
 * twice with the same rows to switch a setting back. Preferences persist across restarts within a
 * test, so a change must come before the start that should see it.
 */
package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ListAdapter;

import com.sohu.inputmethod.settings.FuzzyCodeSettings;
import com.sohu.inputmethod.ui.KeyboardView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import unnamed.KeyInfo;

/**
 * The settings that change what the keyboard does: each changed on its screen as a user changes
 * it, then the input method started as ShowIme starts it, on the qwerty keyboard, and typed on.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSettingsTest {
    /**
     * The running host: null until the first start(), and replaced on each restart.
     */
    private ShowIme.Host host;

    @Before
    public void qwerty() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_keyboard_portrait_chinese), "2").commit();
    }

    @After
    public void stop() {
        // Guards against a test that failed before anything was started.
        if (host != null) {
            host.stop();
        }
        // The settings screen installs a process-wide handler that ends the process on a crash.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Opens the screen, taps the rows of these keys as its list would, and leaves it. */
    private static void change(Class<? extends PreferenceActivity> type, int... keys) {
        ActivityController<? extends PreferenceActivity> controller = Robolectric.buildActivity(type).setup();
        PreferenceActivity screen = controller.get();
        PreferenceScreen root = screen.getPreferenceScreen();
        ListAdapter rows = root.getRootAdapter();
        for (int key : keys) {
            int row = 0;
            while (rows.getItem(row) != screen.findPreference(screen.getString(key))) {
                row++;
            }
            // The tests rely on a tap flipping the setting, so calling change() twice with the
            // same key restores it.
            root.onItemClick(null, null, row, 0);
            ShadowLooper.idleMainLooper();
        }
        // The screen goes through pause, stop and destroy, as when a user leaves it, before any
        // input method is started.
        controller.pause().stop().destroy();
    }

    /** Starts the input method afresh, in Chinese. */
    private void start() {
        // Only one host runs at a time; a restart makes the input method read the settings anew.
        if (host != null) {
            host.stop();
        }
        host = ShowIme.Host.start();
        keys("mode:cn");
    }

    /** Types the keys; the candidates then shown, each as " word ". */
    private String keys(String keys) {
        for (String step : keys.split(" ")) {
            host.step(step);
            ShadowLooper.idleMainLooper();
        }
        // Example: "0:中 1:种" becomes " 中 种 "; the padding lets contains(" word ") match only whole
        // candidates, and no candidates give two spaces.
        return " " + host.candidates(64).replaceAll("\\d+:", "") + " ";
    }

    @Test
    public void fuzzyPairsWidenThePinyinUntilTurnedOff() {
        change(FuzzyCodeSettings.class, R.string.pref_fuzzy_z_zh, R.string.pref_fuzzy_n_l);
        start();
        // With z/zh on, "zong" also matches zhong.
        String zong = keys("z o n g");
        assertTrue(zong, zong.contains(" 中 ") && zong.contains(" 种 "));
        // Four deletes clear z o n g; with n/l on, "lan" also matches nan.
        assertTrue(keys("del del del del l a n").contains(" 南 "));

        // The same two rows tapped again turn both pairs off.
        change(FuzzyCodeSettings.class, R.string.pref_fuzzy_z_zh, R.string.pref_fuzzy_n_l);
        start();
        assertFalse(keys("z o n g").contains(" 中 "));
        assertFalse(keys("del del del del l a n").contains(" 南 "));
    }

    @Test
    public void predictionOffLeavesNoFollowUps() {
        start();
        // pick:0 commits 你好, so the candidates shown next are follow-ups to it.
        assertTrue(keys("n i h a o pick:0").contains(" 吗 "));
        change(SogouIMESettings.class, R.string.pref_cn_prediction);
        start();
        // With prediction off, nothing is offered after the commit, which keys() returns as two
        // spaces.
        assertEquals("  ", keys("n i h a o pick:0"));
        assertEquals("你好", host.text());
    }

    @Test
    public void traditionalChineseConvertsTheCandidates() {
        change(SogouIMESettings.class, R.string.pref_cht_input);
        start();
        assertTrue(keys("g u o").startsWith(" 國 "));
        keys("pick:0");
        assertEquals("國", host.text());
    }

    @Test
    public void spaceCommitsTheFirstFollowUpWhenSet() {
        change(SogouIMESettings.class, R.string.pref_space_commit_association);
        start();
        // The first follow-up offered after the commit.
        String first = keys("n i h a o pick:0").trim().split(" ")[0];
        // With the setting on, space commits that follow-up instead of a plain space.
        keys("space");
        assertEquals("你好" + first, host.text());
    }

    @Test
    public void qwertyCorrectionTakesSwappedLetters() {
        start();
        // "nihoa" has the o and a of nihao swapped.
        assertFalse(keys("n i h o a").contains(" 你好 "));
        change(SogouIMESettings.class, R.string.pref_qwerty_correct_new);
        start();
        assertTrue(keys("n i h o a").contains(" 你好 "));
        // exact spellings come before swapped ones
        assertTrue(keys("del del del del del g u o").startsWith(" 国 "));
        // Three deletes clear g u o.
        assertTrue(keys("del del del z h o").startsWith(" 中 "));
    }

    @Test
    public void mixedInputOffDropsEnglishWords() {
        start();
        assertTrue(keys("h e l l o").contains(" hello "));
        change(SogouIMESettings.class, R.string.pref_hybrid_input);
        start();
        assertFalse(keys("h e l l o").contains(" hello "));
    }

    @Test
    public void rareCharactersOffHidesThoseOutsideGb2312() {
        start();
        // Shown while rare characters are allowed, which is the default.
        assertTrue(keys("n i").contains(" 妳 "));
        change(SogouIMESettings.class, R.string.pref_rare_word);
        start();
        String ni = keys("n i");
        assertFalse(ni.contains(" 妳 "));
        assertTrue(ni.contains(" 你 "));
    }

    @Test
    public void tapAndSlideShowsTheKeysSecondLabels() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Layout "1" is written before start(), so the restarted keyboard uses it; its keys carry
        // letter labels such as "abc".
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_keyboard_portrait_chinese), "1").commit();
        start();
        // Before dian hua is on, the keys show letters and no digit labels.
        assertTrue(drawn().contains("abc"));
        assertFalse(drawn().contains("2"));
        change(SogouIMESettings.class, R.string.pref_dian_hua);
        start();
        assertTrue(drawn().contains("2"));
    }

    /** The texts that the keyboard view paints (into its drawing buffer), laid out as in a window. */
    private List<String> drawn() throws Exception {
        KeyboardView view = SogouIME.getKeyboardView(host.ime);
        // The width is fixed at 480 and the height left unspecified so the view picks its own; the
        // view is then laid out and drawn into a bitmap of that size.
        view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // The private drawBuffer canvas is read by reflection; its shadow records every text draw,
        // so the list holds each label painted.
        Field buffer = KeyboardView.class.getDeclaredField("drawBuffer");
        buffer.setAccessible(true);
        ShadowCanvas canvas = shadowOf((Canvas) buffer.get(view));
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void englishWordInputOffersWords() {
        start();
        // In English without word input, typing gives no candidates.
        assertEquals("  ", keys("mode:en h e l"));
        change(SogouIMESettings.class, R.string.pref_en_ime_type);
        start();
        assertTrue(keys("mode:en h e l").contains(" hello "));
        // Unticked, the next start, in English words as last left, gives raw letters; ticked, words.
        change(SogouIMESettings.class, R.string.pref_en_ime_type);
        // Restarted without mode:en, relying on the English mode being kept from the last session.
        host.stop();
        host = ShowIme.Host.start();
        assertEquals("  ", keys("h e l"));
        change(SogouIMESettings.class, R.string.pref_en_ime_type);
        host.stop();
        host = ShowIme.Host.start();
        assertTrue(keys("h e l").contains(" hello "));
    }

    @Test
    public void dianHuaSlideUpTypesTheKeysDigit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_keyboard_portrait_chinese), "1").commit();
        change(SogouIMESettings.class, R.string.pref_dian_hua);
        start();
        // Measures and lays out the view before the touches, so key positions map to view
        // coordinates.
        drawn();
        // A quick flick, lifted before its preview shows, and another.
        slideUp('4');
        slideUp('4');
        assertEquals("44", host.text());
        // A tap on the key still spells with it; with dian hua off the slide gives no digit.
        host.touch(host.key('4'), 50);
        // On this layout, a tap on the 4 key composes g.
        assertEquals("g", host.composing());
        change(SogouIMESettings.class, R.string.pref_dian_hua);
        start();
        drawn();
        // With dian hua off again, the same slide must not type the digit.
        slideUp('4');
        assertFalse(host.text(), host.text().contains("4"));
    }

    /** A finger down on the key, moved straight up to the keyboard's top edge, and lifted there. */
    private void slideUp(int code) {
        KeyboardView view = SogouIME.getKeyboardView(host.ime);
        KeyInfo key = host.key(code);
        // The key's center in view coordinates: key positions are offset by the view's padding.
        float x = view.getPaddingLeft() + key.x + key.width / 2;
        float y = view.getPaddingTop() + key.y + key.height / 2;
        // One pixel below the padding, so the lift stays inside the view.
        float top = view.getPaddingTop() + 1;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 40 ms apart, each a quarter of the way up; with y 300 and top 11 they reach
        // 227.75, 155.5, 83.25 and 11.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 40, MotionEvent.ACTION_MOVE, x, y - (y - top) * i / 4, 0));
        }
        // Lifted at 200 ms, at the top edge where the last move ended.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, top, 0));
        ShadowLooper.idleMainLooper();
    }
}
