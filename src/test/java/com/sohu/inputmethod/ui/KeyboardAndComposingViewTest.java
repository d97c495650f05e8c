/*
 * Robolectric tests that unpack the default theme from the app assets with the native ThemeExtract
 * calls, load it through UserThemeManager, and then drive a keyboard view and a composing view.
 * loadDefaultTheme runs before each test and leaves the themes and keyboards fields ready. The
 * keyboard test asks the themes for the phone pinyin layout, shows it through the KeyboardManager
 * singleton, lays the view out at screen width, and taps keys with synthetic touch events that
 * Recorder captures. The composing test feeds one ComposingInfo to a ComposingView and checks its
 * width, its visibility and the composing span that inline composing writes into an EditText.
 */
package com.sohu.inputmethod.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.evrovan.inputmethod.mi.ComposingInfo;
import com.evrovan.inputmethod.mi.ComposingView;
import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.SogouKeyboardView;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.engine.ThemeExtract;
import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.inputmethod.thememanager.UserThemeManager$Builder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.KeyInfo;

@RunWith(RobolectricTestRunner.class)
public class KeyboardAndComposingViewTest {
    /**
     * Set anew before every test by loadDefaultTheme, so tests share no state through these
     * fields.
     */
    private Context context;
    private UserThemeManager themes;
    private KeyboardManager keyboards;

    /** Unpacks the default theme from the assets into the base theme folder and loads it. */
    @Before
    public void loadDefaultTheme() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Must run before the Environment fields are read below, since sysResolution and
        // deviceMode are passed to the extractor.
        Environment.initInstance(context);
        String filesDir = context.getFilesDir().getAbsolutePath();
        InputStream in = context.getAssets().open("theme/default.zip");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies the whole asset into memory, because nativeOpenThemeData takes one byte array
        // with its length rather than a stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        byte[] data = bytes.toByteArray();
        // The resolution is split on 'x' into width and height, so a value such as 1080x1920 gives
        // 1080 and 1920.
        String[] size = Environment.sysResolution.split("x");
        assertTrue(ThemeExtract.nativeOpenThemeData(data, data.length, Integer.parseInt(size[0]),
                Integer.parseInt(size[1]), Environment.deviceMode));
        // The native calls run in a fixed order: open the data, set the target path, extract, then
        // release. The folder given here is the one UserThemeManager reads at the next step.
        ThemeExtract.nativeSetTargetPath(filesDir, filesDir + "/.theme/sogou/");
        assertTrue(ThemeExtract.nativeBeginExtract());
        ThemeExtract.nativeRelease();
        themes = UserThemeManager$Builder.build(filesDir + "/.theme/sogou/", filesDir + "/themes/");
        themes.switchTheme("", false);
        keyboards = KeyboardManager.getInstance(context);
        keyboards.reset(true);
    }

    @Test
    public void keyboardFromManagerIsLaidOutAndReportsPressedKeys() {
        Recorder listener = new Recorder();
        SogouKeyboardView view = new SogouKeyboardView(context, null);
        view.setOnKeyboardActionListener(listener);
        keyboards.setKeyboardView(view);
        // Asserts that showKeyboard reports success for the text resource of the phone keyboard in
        // pinyin mode.
        assertTrue(keyboards.showKeyboard(
                themes.getTextResource(IMEInterface.IME_KEYBOARD_PHONE, IMEInterface.IME_TYPE_PINYIN), 0));

        Keyboard keyboard = view.getKeyboard();
        // The listener's onKeyboardChanged must have received the very instance the view now
        // holds.
        assertSame(keyboard, listener.shown);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The width is exact and the height unspecified, so the view picks its own height, which
        // must then equal the keyboard's height.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        assertEquals(keyboard.getKeyboardHeight(), view.getHeight());
        // Every key must lie wholly inside the laid-out view.
        for (Object key : keyboard.getKeys()) {
            KeyInfo k = (KeyInfo) key;
            assertTrue(k.x >= 0 && k.x + k.width <= view.getWidth() && k.y >= 0 && k.y + k.height <= view.getHeight());
        }

        // Each tap must give exactly one onPress and one onKey, in tap order.
        tap(view, keyboard.findKeyByCode('5'));
        tap(view, keyboard.findKeyByCode('9'));
        assertEquals(Arrays.asList((int) '5', (int) '9'), listener.pressed);
        assertEquals(Arrays.asList((int) '5', (int) '9'), listener.keys);
    }

    @Test
    public void composingViewShowsComposingText() {
        ComposingView view = new ComposingView(context, null);
        // Passing the manager here comes before any composing is shown.
        view.update(keyboards, null);
        ComposingInfo info = new ComposingInfo();

        info.setComposingText("ni");
        view.showComposing(info);
        assertEquals(View.VISIBLE, view.getVisibility());
        float shortWidth = view.getComposingWidth();
        info.setComposingText("nihao");
        view.showComposing(info);
        // Longer composing text must measure wider: "nihao" is wider than "ni".
        assertTrue(view.getComposingWidth() > shortWidth);

        // Inline composing puts the same text into the editor as its composing region.
        EditText editor = new EditText(context);
        InputConnection connection = editor.onCreateInputConnection(new EditorInfo());
        // Giving the view an input connection writes the composing text into the editor.
        view.setComposingInfo(info, connection);
        Editable text = editor.getText();
        assertEquals("nihao", text.toString());
        // The span runs from 0 to 5, the length of "nihao".
        assertEquals(0, BaseInputConnection.getComposingSpanStart(text));
        assertEquals(5, BaseInputConnection.getComposingSpanEnd(text));

        info.clear();
        view.showComposing(info);
        // INVISIBLE rather than GONE, so the view keeps its place in the layout.
        assertEquals(View.INVISIBLE, view.getVisibility());
    }

    private static void tap(View view, KeyInfo key) {
        // Taps the key's centre; a key at x 100 with width 60 is tapped at x 130.
        float x = key.x + key.width / 2f;
        float y = key.y + key.height / 2f;
        long time = SystemClock.uptimeMillis();
        // Both events share one down time, and the up event comes 50 ms later at the same point
        // with no meta state, so the view reads them as one short tap.
        view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Records only pressed codes, key codes and the last shown keyboard. Every other callback does
     * nothing, and every swipe direction returns false.
     */
    private static class Recorder implements KeyboardView$OnKeyboardActionListener {
        final List<Integer> pressed = new ArrayList<Integer>();
        final List<Integer> keys = new ArrayList<Integer>();
        Keyboard shown;

        public void onGuideShow() {}
        public void onKey(int primaryCode, int[] keyCodes, boolean longPress) { keys.add(primaryCode); }
        public void onKeyboardChanged(Keyboard keyboard) { shown = keyboard; }
        public void onText(CharSequence text) {}
        public void onCommitText(CharSequence text) {}
        public void onPress(int primaryCode) { pressed.add(primaryCode); }
        public void onRelease(int primaryCode) {}
        public void onKeyCancel(int keyCode) {}
        public boolean allowsSwipeLeft() { return false; }
        public boolean allowsSwipeRight() { return false; }
        public boolean allowsSwipeDown() { return false; }
        public boolean allowsSwipeUp() { return false; }
        public void onSwitchKeyboard() {}
    }
}
