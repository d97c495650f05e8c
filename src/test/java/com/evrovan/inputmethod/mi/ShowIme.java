package com.evrovan.inputmethod.mi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.ui.KeyboardView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.KeyInfo;

/**
 * The input method's start command (README): starts SogouIME under Robolectric, its host, on an
 * EditText, types the keys given by -Dkeys and prints, after each step, the composing text, the
 * first candidates and what the editor holds. -Dkeyboard=9 or 26 sets the portrait Chinese
 * keyboard first. Not a test: surefire runs it only by name.
 *
 * Keys: a letter, digit or sign is that key; space, del, enter; pick:N taps candidate N of the
 * candidate bar (swiped to its page first); mode presses the mode key once, mode:en, mode:12,
 * mode:sym, mode:cn press it until the IME is in English, digits, symbols or Chinese; mode:bh and
 * mode:py choose stroke or pinyin as the Chinese input, as the keyboard guide does.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowIme {

    @Test
    public void show() {
        String keyboard = System.getProperty("keyboard");
        if (keyboard != null) {
            android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(app.getString(R.string.pref_keyboard_portrait_chinese), keyboard.equals("9") ? "1" : "2")
                    .commit();
        }
        Host host = Host.start();
        host.print("start");
        for (String step : System.getProperty("keys", "").trim().split("\\s+")) {
            if (step.length() > 0) {
                host.step(step);
                // The main loop runs what the step posted (key events to the editor, messages).
                ShadowLooper.idleMainLooper();
                host.print(step);
            }
        }
        host.stop();
    }

    /** SogouIME served to an EditText the way the framework does it. */
    public static class Host {
        final ServiceController<SogouIME> controller;
        public final SogouIME ime;
        public final EditText editor;

        private Host(ServiceController<SogouIME> controller, EditText editor) {
            this.controller = controller;
            this.ime = controller.get();
            this.editor = editor;
        }

        public static Host start() {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            EditText editor = new EditText(activity);
            activity.setContentView(editor);
            editor.requestFocus();
            // The editor's window has the focus, so the key events the IME sends reach it.
            editor.getViewRootImpl().windowFocusChanged(true);
            ShadowLooper.idleMainLooper();
            ServiceController<SogouIME> controller = Robolectric.buildService(SogouIME.class).create();
            Host host = new Host(controller, editor);
            EditorInfo info = new EditorInfo();
            InputConnection connection = editor.onCreateInputConnection(info);
            // As the system does: the IME's binder interface starts the input, then the window
            // shows with the input and candidate views.
            InputMethod method = (InputMethod) host.ime.onCreateInputMethodInterface();
            method.startInput(connection, info);
            setWindowToken(host.ime);
            host.ime.setInputView(host.ime.onCreateInputView());
            host.ime.setCandidatesView(host.ime.onCreateCandidatesView());
            host.ime.onStartInputView(info, false);
            ShadowLooper.idleMainLooper();
            return host;
        }

        /** As start, with the input method's window shown as when the editor asks for the keyboard. */
        static Host startShown() throws Exception {
            Host host = start();
            host.ime.showWindow(true);
            ShadowLooper.idleMainLooper();
            return host;
        }

        /** The window token the system gives the input method's window. */
        static void setWindowToken(SogouIME ime) {
            try {
                java.lang.reflect.Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", android.os.IBinder.class);
                setToken.setAccessible(true);
                setToken.invoke(ime.getWindow(), new android.os.Binder());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        void stop() {
            controller.destroy();
        }

        void step(String step) {
            if (step.startsWith("pick:")) {
                int index = Integer.parseInt(step.substring(5));
                if (!tapCandidate(index)) {
                    System.out.println("no candidate " + index);
                }
            } else if (step.equals("mode:bh") || step.equals("mode:py")) {
                // Stroke or pinyin input chosen as the keyboard guide does it.
                ime.setKeyboardType(step.equals("mode:bh") ? IMEInterface.IME_TYPE_BIHUA : IMEInterface.IME_TYPE_PINYIN,
                        IMEInterface.getKeyboardType(SogouIME.getImeStatusInfo(ime).keyboardType));
            } else if (step.equals("mode")) {
                press(-2);
            } else if (step.startsWith("mode:")) {
                String mode = step.substring(5);
                for (int i = 0; i < 4 && !mode.equals(modeName()); i++) {
                    press(-2);
                }
            } else if (step.equals("space")) {
                press(' ');
            } else if (step.equals("del")) {
                press(-5);
            } else if (step.equals("enter")) {
                press('\n');
            } else {
                for (char c : step.toCharArray()) {
                    press(c);
                }
            }
        }

        /** Presses the key of that code on the keyboard shown, as a touch on it would. */
        void press(int code) {
            KeyboardView view = SogouIME.getKeyboardView(ime);
            List keys = view.getKeyboard() == null ? null : view.getKeyboard().getKeys();
            for (int i = 0; keys != null && i < keys.size(); i++) {
                KeyInfo key = (KeyInfo) keys.get(i);
                if (key.getCode(0) == code) {
                    KeyboardView.handleKeyFromView(view, i, (int) (key.x + key.width / 2), (int) (key.y + key.height / 2),
                            android.os.SystemClock.uptimeMillis());
                    return;
                }
            }
            // Not on this keyboard (a digit on the qwerty one): a hardware key would send it.
            ime.onKey(code, null, false);
        }

        /** The key of that code on the keyboard shown. */
        KeyInfo key(int code) {
            for (Object key : SogouIME.getKeyboardView(ime).getKeyboard().getKeys()) {
                if (((KeyInfo) key).getCode(0) == code) {
                    return (KeyInfo) key;
                }
            }
            throw new AssertionError("no key " + code);
        }

        /** Touches the key with a finger held on it for holdMillis, the clock running meanwhile. */
        void touch(KeyInfo key, long holdMillis) {
            KeyboardView view = SogouIME.getKeyboardView(ime);
            float x = view.getPaddingLeft() + key.x + key.width / 2;
            float y = view.getPaddingTop() + key.y + key.height / 2;
            long down = android.os.SystemClock.uptimeMillis();
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            ShadowLooper.idleMainLooper(holdMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper();
        }

        /**
         * Taps candidate index on the candidate bar as a finger does: the bar, laid out at the
         * screen's width and drawn, is swiped a page on or back until it shows the candidate.
         * False when the bar has no such candidate.
         */
        boolean tapCandidate(int index) {
            HorizontalCandidateView bar = SogouIME.getCandidateContainer(ime).getKeyboardView();
            CandidatesInfo info = SogouIME.getCandidateLookup(ime);
            draw();
            for (int page = -1; page != bar.getCurrentPage() && info.hasSegment(bar.getCurrentPage())
                    && !info.isIndexInSegment(index, bar.getCurrentPage()); ) {
                page = bar.getCurrentPage();
                fling(bar, index > (Integer) info.boundaries.get(page));
            }
            if (!info.isIndexInSegment(index, bar.getCurrentPage())) {
                return false;
            }
            RectF item = (RectF) itemRects(bar).get(index - (Integer) info.boundaries.get(bar.getCurrentPage()));
            tap(bar, item.centerX(), item.centerY());
            return true;
        }

        /** Where the bar drew the items of its page (the view's own record of them). */
        static List itemRects(HorizontalCandidateView bar) {
            try {
                Field rects = HorizontalCandidateView.class.getDeclaredField("itemRects");
                rects.setAccessible(true);
                return (List) rects.get(bar);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        /** Where the candidate grid or its tab column drew its items (the view's own record of them). */
        static List itemRects(VerticalCandidateView view) {
            try {
                Field rects = VerticalCandidateView.class.getDeclaredField("itemRects");
                rects.setAccessible(true);
                return (List) rects.get(view);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        /** A swipe across the bar: forward turns to its next page, else to the one before. */
        void fling(View bar, boolean forward) {
            swipe(bar, forward);
            draw();
        }

        /** The touches of a fling, without the frame drawn after them. */
        void swipe(View bar, boolean forward) {
            int y = bar.getHeight() / 2;
            int from = bar.getWidth() * (forward ? 3 : 1) / 4;
            int to = bar.getWidth() * (forward ? 1 : 3) / 4;
            long time = SystemClock.uptimeMillis();
            touch(bar, MotionEvent.ACTION_DOWN, from, y, time);
            for (int i = 1; i <= 5; i++) {
                touch(bar, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, time + i * 10);
            }
            touch(bar, MotionEvent.ACTION_UP, to, y, time + 60);
        }

        /** A finger's tap at (x, y) of view; the screen is drawn between press and release. */
        void tap(View view, float x, float y) {
            long time = SystemClock.uptimeMillis();
            draw();
            touch(view, MotionEvent.ACTION_DOWN, x, y, time);
            draw();
            touch(view, MotionEvent.ACTION_UP, x, y, time + 50);
            draw();
        }

        /** A tap on the middle of a view (a button) of the IME's windows. */
        void tap(View view) {
            tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        }

        /** Taps the bar's more button, which opens the candidate grid in the keyboard's place. */
        CandidateGridViewContainer openGrid() {
            draw();
            tap(SogouIME.getCandidateContainer(ime).findViewById(R.id.candidate_more));
            return SogouIME.getGridContainer(ime);
        }

        /** The composing line and the candidate bar, as the IME last gave them to its window. */
        View candidatesView() {
            return (View) SogouIME.getCandidateContainer(ime).getParent();
        }

        /**
         * Sends a touch at (x, y) of view to the IME's candidates window, or to its input view (the
         * keyboard and the candidate grid) for a view in there, which hands it down.
         */
        void touch(View view, int action, float x, float y, long time) {
            View candidatesView = candidatesView();
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                candidatesView = v == ime.getKeyboardContainer() ? v : candidatesView;
            }
            for (View v = view; v != candidatesView; v = (View) v.getParent()) {
                x += v.getLeft() - ((View) v.getParent()).getScrollX();
                y += v.getTop() - ((View) v.getParent()).getScrollY();
            }
            MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
            candidatesView.dispatchTouchEvent(event);
            event.recycle();
            ShadowLooper.idleMainLooper();
        }

        /** Lays the candidates window out at the screen's width and draws it, as a frame does. */
        void draw() {
            ShadowLooper.idleMainLooper();
            View candidatesView = candidatesView();
            int width = ime.getResources().getDisplayMetrics().widthPixels;
            candidatesView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            candidatesView.layout(0, 0, candidatesView.getMeasuredWidth(), candidatesView.getMeasuredHeight());
            candidatesView.draw(new Canvas(Bitmap.createBitmap(candidatesView.getWidth(),
                    Math.max(1, candidatesView.getHeight()), Bitmap.Config.ARGB_8888)));
            // The candidate grid, while shown, in the input view under it: the window's height left.
            View inputView = ime.getKeyboardContainer();
            if (SogouIME.getGridContainer(ime).getVisibility() == View.VISIBLE) {
                int height = ime.getResources().getDisplayMetrics().heightPixels - candidatesView.getHeight();
                inputView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                inputView.layout(0, 0, inputView.getMeasuredWidth(), inputView.getMeasuredHeight());
                inputView.draw(new Canvas(Bitmap.createBitmap(width, inputView.getHeight(), Bitmap.Config.ARGB_8888)));
                ShadowLooper.idleMainLooper();
            }
        }

        String modeName() {
            int type = SogouIME.getImeStatusInfo(ime).imeType;
            if (type == IMEInterface.IME_TYPE_DIGIT) {
                return "12";
            }
            if (IMEInterface.isSymbolIME(type)) {
                return "sym";
            }
            return IMEInterface.isLatinIME(type) ? "en" : "cn";
        }

        String composing() {
            return SogouIME.getComposingInfo(ime).getComposingText().toString();
        }

        String candidates(int max) {
            CandidatesInfo info = SogouIME.getCandidateLookup(ime);
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < max; i++) {
                CharSequence candidate = info.getCandidate(i);
                if (candidate == null) {
                    break;
                }
                out.append(i == 0 ? "" : " ").append(i).append(':').append(candidate);
            }
            return out.toString();
        }

        String text() {
            return editor.getText().toString();
        }

        void print(String step) {
            System.out.println(String.format("%-8s [%s %s] composing: %s | candidates: %s | editor: %s",
                    step, modeName(), keyboardName(), composing(), candidates(8), text().replace("\n", "\\n")));
        }

        String keyboardName() {
            return IMEInterface.getKeyboardType(SogouIME.getImeStatusInfo(ime).keyboardType) == IMEInterface.IME_KEYBOARD_PHONE
                    ? "9" : "26";
        }
    }
}
