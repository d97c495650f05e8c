/*
 * Runs SogouIME on an editor through ShowIme.Host and checks what a user sees: keyboard and mode
 * names, the composing text, the editor text and the candidate list. Tests choose the portrait
 * Chinese keyboard in preferences before the host starts. They feed space-separated steps to keys,
 * which idles the main looper after each step, and pick candidates by text or index. Some tests
 * reach into the service through SogouIME's static accessors, or by reflection, to tap views at
 * computed points, and one installs a Selection shadow. stop closes the host after every test.
 */
package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.settings.SettingManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The input method on an EditText, driven as its start command (ShowIme) drives it: keys pressed
 * on the keyboard shown, candidates tapped on the bar as a finger does.
 */
@RunWith(RobolectricTestRunner.class)
public class SogouIMETest {
    /**
     * Set by every test, through start or ShowIme.Host.startShown, and closed in stop.
     */
    private ShowIme.Host host;

    /**
     * The value chooses the keyboard: "2" gives the one named "26" and "1" the one named "9", as
     * the tests assert. It is committed before the host starts, so the start reads it.
     */
    private void start(String chineseKeyboard) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_keyboard_portrait_chinese), chineseKeyboard).commit();
        host = ShowIme.Host.start();
    }

    private void keys(String keys) {
        // Each word is one step, such as "mode:cn", a key "n", "del" or "pick:0"; idling after
        // every step runs posted work before the next one.
        for (String step : keys.split(" ")) {
            host.step(step);
            ShadowLooper.idleMainLooper();
        }
    }

    private void pick(String word) {
        // Searches the first 64 candidates; contentEquals compares the text whatever CharSequence
        // type a candidate has. A hit is picked by index through keys, and a miss fails with the
        // list the host shows.
        for (int i = 0; i < 64; i++) {
            if (word.contentEquals(SogouIME.getCandidateLookup(host.ime).getCandidate(i))) {
                keys("pick:" + i);
                return;
            }
        }
        throw new AssertionError(word + " not among " + host.candidates(64));
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Candidates tapped on the bar, its word preview on as the input method leaves it: a phrase
     * commits and its follow-up words show; a single character, then the rest of the syllables.
     */
    @Test
    public void qwertyPinyinTapsCommitTheWords() {
        start("2");
        keys("mode:cn n i h a o");
        assertEquals("26", host.keyboardName());
        // Qwerty pinyin puts an apostrophe between syllables, and the composing also stands in the
        // editor, so the text equals it until a pick.
        assertEquals("ni'hao", host.composing());
        assertEquals("ni'hao", host.text());
        keys("pick:0");
        assertEquals("你好", host.text());
        assertEquals("", host.composing());
        // After the phrase commits, the list holds follow-up words; ":吗" is one entry as the host
        // formats the list.
        assertTrue(host.candidates(64), host.candidates(64).contains(":吗"));
        keys("w o m e n pick:1 pick:0");
        assertEquals("你好我们", host.text());
        assertEquals("", host.composing());
    }

    /** Committed words go to the input statistics log only with the user-experience consent given. */
    @Test
    public void committedWordsAreLoggedOnlyWithTheUsersConsent() {
        start("2");
        // inputLog is static and outlives a test, so it is emptied both before and after.
        SogouIME.inputLog.setLength(0);
        keys("mode:cn n i h a o pick:0");
        assertEquals("你好", host.text());
        // Nothing is logged while consent is off, as it is on a fresh start.
        assertEquals("", SogouIME.inputLog.toString());
        SettingManager.getInstance(host.ime).setUserExperienceEnabled(true);
        keys("w o m e n pick:0");
        assertTrue(SogouIME.inputLog.toString(), SogouIME.inputLog.toString().contains("我们"));
        SogouIME.inputLog.setLength(0);
    }

    @Test
    public void nineKeyDigitsTapCommitsTheWord() {
        start("1");
        // On the 9-key keyboard the digits 6 4 4 2 6 are read as ni'hao.
        keys("mode:cn 6 4 4 2 6");
        assertEquals("9", host.keyboardName());
        assertEquals("ni'hao", host.composing());
        keys("pick:0");
        assertEquals("你好", host.text());
    }

    /**
     * 9-key: the column beside the keys lists the spellings of the digits typed; the tapped one
     * becomes the composing, its characters come first, and a tap on one commits it. After more
     * keys, a tap at the same place takes the new spelling there.
     */
    @Test
    public void nineKeySpellingColumnTapFixesTheSpelling() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_keyboard_portrait_chinese), "1").commit();
        // startShown, since tapSpelling draws the input view at its own width and height.
        host = ShowIme.Host.startShown();
        keys("mode:cn 6 4");
        // The list is captured before the tap; index 1 of [mi, ni, ...] is ni, which becomes the
        // composing.
        assertEquals("[mi, ni, ng, o, n, m]", tapSpelling(1));
        assertEquals("ni", host.composing());
        assertTrue(host.candidates(8), host.candidates(8).contains(":你"));
        pick("你");
        assertEquals("你", host.text());
        keys("4 2 6");
        // After 4 2 6 the column lists new spellings, and the same index 1 now takes gao.
        assertEquals("[gan, gao, han, hao, ga, ha, g, h, i]", tapSpelling(1));
        assertEquals("gao", host.composing());
    }

    /** The spellings the column shows; the one at index tapped by a finger, handed down from the input view. */
    private String tapSpelling(int index) throws Exception {
        View input = SogouIME.getKeyboardContainer(host.ime);
        VerticalCandidateView column = SogouIME.getSymbolCandidateView(host.ime);
        // A frame: the column draws its page and records where its items are.
        input.draw(new Canvas(Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888)));
        // The column's shown list is a private field read by reflection; its text is returned so
        // the caller can see what the tap chose from.
        Field shown = VerticalCandidateView.class.getDeclaredField("candidates");
        shown.setAccessible(true);
        String spellings = ((CandidatesInfo) shown.get(column)).candidates.toString();
        RectF item = (RectF) ShowIme.Host.itemRects(column).get(index);
        // Item rects are in the column's coordinates. Adding the column's offset and its parent's
        // offset turns them into the input view's coordinates, which is where the touches are
        // sent; only one parent level is added.
        float x = item.centerX() + column.getLeft() + ((View) column.getParent()).getLeft();
        float y = item.centerY() + column.getTop() + ((View) column.getParent()).getTop();
        long time = SystemClock.uptimeMillis();
        // A press and a release 50 ms later at the same point, idling after each so the press is
        // handled before the release.
        input.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper();
        input.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        return spellings;
    }

    @Test
    public void deleteEditsTheComposing() {
        start("2");
        // del takes back the last letter, h.
        keys("mode:cn n i h del");
        assertEquals("ni", host.composing());
        assertEquals("ni", host.text());
        keys("del del");
        assertEquals("", host.composing());
        assertEquals("", host.text());
    }

    @Test
    public void commonWordsComeFromTheFullTable() {
        start("2");
        // Three words typed and each committed with its first candidate.
        keys("mode:cn d i a n n a o pick:0 s h o u j i pick:0 x i e x i e pick:0");
        assertEquals("电脑手机谢谢", host.text());
    }

    @Test
    public void strokeKeysGiveCharactersThatStartWithThoseStrokes() {
        start("2");
        // mode:bh switches to stroke input, where the keys 1 2 1 show as stroke characters.
        keys("mode:cn mode:bh 1 2 1");
        assertEquals("一丨一", host.composing());
        pick("土");
        assertEquals("土", host.text());
        keys("3 5");
        assertTrue(host.candidates(64).contains(":几"));
        // Six more 5s after 3 5 make 8 strokes. No candidate starts with them, so the list is
        // empty while the composing keeps all 8.
        keys("5 5 5 5 5 5");
        assertEquals("", host.candidates(64));
        assertEquals(8, host.composing().length());
        // Six deletes take it back to the two strokes from 3 5.
        keys("del del del del del del");
        assertEquals("丿乛", host.composing());
        pick("几");
        assertEquals("土几", host.text());
    }

    @Test
    public void englishModeTypesLetters() {
        start("2");
        keys("mode:en h e l l o");
        assertEquals("hello", host.text());
    }

    @Test
    public void digitModeTypesDigits() {
        start("2");
        keys("mode:12 1 2 3");
        assertEquals("123", host.text());
    }

    @Test
    public void deleteWithoutComposingDeletesInTheEditor() {
        start("2");
        // English letters commit at once and leave no composing, so del removes b from the editor.
        keys("mode:en a b del");
        assertEquals("a", host.text());
    }

    /** A tap on cell (0 to 5) of the function bar, which the candidate bar shows while nothing is typed. */
    private void tapFunctionCell(int cell) {
        // Drawn first so the bar has a width and a height to tap within.
        host.draw();
        IMEFunctionCandidateView bar = SogouIME.getCandidateContainer(host.ime).getFunctionView();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Six equal cells: an x of (2*cell+1)/12 of the width is the middle of a cell, e.g. cell 1
        // at a quarter of the width; y is halfway down.
        host.tap(bar, bar.getWidth() * (2 * cell + 1) / 12f, bar.getHeight() / 2f);
        ShadowLooper.idleMainLooper();
    }

    /** A touch on the key of that code on the keyboard shown. */
    private void touchKey(int code) {
        host.touch(host.key(code), 50);
    }

    /** Delete after the follow-up words of a pick empties the input: the function bar is back, its microphone works. */
    @Test
    public void deleteAfterAPickBringsBackTheFunctionBar() {
        start("1");
        keys("mode:cn 6 4 pick:0");
        assertEquals("米", host.text());
        // One del after the pick empties the editor, and the function bar is then what the
        // candidate bar shows.
        keys("del");
        assertEquals("", host.text());
        // Cell 1 switches to voice input; both the IME type and the voice view's visibility show
        // it.
        tapFunctionCell(1);
        assertEquals(IMEInterface.IME_TYPE_VOICE, SogouIME.getImeStatusInfo(host.ime).imeType);
        assertEquals(View.VISIBLE, SogouIME.getVoiceView(host.ime).getVisibility());
    }

    /** The theme and hot-word cells open those tabs of the settings app. */
    @Test
    public void themeAndHotdictCellsOpenTheirTabs() {
        start("2");
        // Cells 3 and 4 start SogouIMETabActivity with select_tab 0 and 1.
        for (int tab = 0; tab < 2; tab++) {
            tapFunctionCell(3 + tab);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SogouIMETabActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(tab, started.getIntExtra("select_tab", -1));
        }
    }

    /**
     * The editor's arrow keys step one character, as on a device: Robolectric's Paint leaves the
     * text layout's cursor step native, at 0, which sends them to the text's start.
     */
    @Implements(Selection.class)
    public static class CharacterStepSelection {
        @Implementation
        protected static boolean moveLeft(Spannable text, Layout layout) {
            // moveLeft steps from the selection start and moveRight from its end, so a selection
            // collapses to one step beyond that edge.
            return moveTo(text, Selection.getSelectionStart(text) - 1);
        }

        @Implementation
        protected static boolean moveRight(Spannable text, Layout layout) {
            return moveTo(text, Selection.getSelectionEnd(text) + 1);
        }

        private static boolean moveTo(Spannable text, int to) {
            // A move past either end of the text returns false and leaves the selection as it was.
            if (to < 0 || to > text.length()) {
                return false;
            }
            Selection.setSelection(text, to);
            return true;
        }
    }

    /** The edit cell's keyboard: select all and cut, then in `abc` two steps left and paste; its mode key goes back. */
    @Test
    @Config(shadows = CharacterStepSelection.class)
    public void editKeyboardMovesTheCursorAndPastes() {
        start("2");
        keys("mode:en x");
        tapFunctionCell(0);
        touchKey(-105);
        touchKey(-107);
        assertEquals("", host.text());
        keys("mode mode:en a b c");
        assertEquals("abc", host.text());
        tapFunctionCell(0);
        // With the cursor after "abc" at 3, two steps left bring it to 1, and the paste inserts
        // the cut x there, giving axbc.
        touchKey(-101);
        touchKey(-101);
        touchKey(-108);
        assertEquals("axbc", host.text());
        keys("mode");
        assertEquals("cn", host.modeName());
    }

    /** The first start offers the keyboard chooser; stroke chosen there is the keyboard, and it stays away. */
    @Test
    public void keyboardChooserOfTheFirstStartSetsTheKeyboard() throws Exception {
        // No start(...) call here, so no keyboard preference is written before the host starts.
        host = ShowIme.Host.startShown();
        // It comes up once the keyboard shows (message 37 looks every 50 ms).
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        chooser.getContentView().findViewById(R.id.iv_bh).performClick();

        assertFalse(chooser.isShowing());
        assertEquals("cn", host.modeName());
        assertTrue(IMEInterface.isBihuaIME(SogouIME.getImeStatusInfo(host.ime).imeType));
        host.stop();
        // A second start on the same preferences, where stroke input is still the type.
        host = ShowIme.Host.startShown();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(SogouIME.getCandidateManager(host.ime));
        assertTrue(IMEInterface.isBihuaIME(SogouIME.getImeStatusInfo(host.ime).imeType));
    }

    /** Installed on the SD card: a notice at the start; tapped, it asks to move the app to the phone. */
    @Test
    public void onTheSdCardTheStartPostsTheNoticeOnce() throws Exception {
        // The flag is set on the application info before the service starts.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        start("2");
        NotificationManager notices = (NotificationManager) host.ime.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notices).getNotification(4);
        assertEquals(host.ime.getString(R.string.msg_installed_sdcard_dialog), String.valueOf(notice.tickerText));
        // Sending the notice's pending intent shows a dialog with the same message.
        notice.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(host.ime.getString(R.string.msg_installed_sdcard_dialog),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // The tapped notice goes; the next input in the same start posts none.
        notices.cancel(4);
        // A restarted input view in the same service, followed by a key, posts no new notice with
        // that id.
        host.ime.onStartInputView(host.ime.getCurrentInputEditorInfo(), true);
        keys("mode:en a");
        assertNull(shadowOf(notices).getNotification(4));
    }

    @Test
    public void shutdownSavesTheUserDictionary() throws Exception {
        start("2");
        keys("mode:cn n i m a");
        pick("你");
        pick("吗");
        assertEquals("你吗", host.text());
        Context app = RuntimeEnvironment.getApplication();
        // The shutdown broadcast is handled on the main looper, which is idled next; after that
        // the user dictionary file must contain the phrase made by the two picks.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        ShadowLooper.idleMainLooper();
        File userDict = new File(app.getFilesDir(), "dict/sgim_usr.bin");
        // The file is read as UTF-8 text, and only the presence of the phrase is checked.
        assertTrue(new String(Files.readAllBytes(userDict.toPath()), StandardCharsets.UTF_8).contains("你吗"));
    }
}
