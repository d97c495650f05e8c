package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The candidate bar of the input method, touched as a finger does (ShowIme's host): swiped from
 * page to page, and held on a word.
 */
@RunWith(RobolectricTestRunner.class)
public class CandidateViewTest {
    private ShowIme.Host host;
    private HorizontalCandidateView bar;

    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_keyboard_portrait_chinese), "2").commit();
        host = ShowIme.Host.start();
        bar = SogouIME.getCandidateContainer(host.ime).getKeyboardView();
        keys("mode:cn");
    }

    @After
    public void stop() {
        host.stop();
    }

    private void keys(String keys) {
        for (String step : keys.split(" ")) {
            host.step(step);
            ShadowLooper.idleMainLooper();
        }
    }

    private CandidatesInfo info() {
        return SogouIME.getCandidateLookup(host.ime);
    }

    private int pageStart() {
        return (Integer) info().boundaries.get(bar.getCurrentPage());
    }

    /**
     * A swipe turns the bar to its next page, which shows the words after the first page's, and a
     * swipe back brings the first page again; a word tapped on the next page is the one committed.
     */
    @Test
    public void swipeShowsTheNextCandidatesAndTheTappedOneCommits() {
        keys("s");
        host.draw();
        CharSequence first = info().getCandidate(0).toString();
        host.fling(bar, true);
        assertEquals(1, bar.getCurrentPage());
        int start = pageStart();
        assertTrue(start > 0);
        String next = info().getCandidate(start).toString();
        host.fling(bar, false);
        assertEquals(0, bar.getCurrentPage());
        assertEquals(first, info().getCandidate(pageStart()).toString());

        host.fling(bar, true);
        RectF item = (RectF) ShowIme.Host.itemRects(bar).get(0);
        host.tap(bar, item.centerX(), item.centerY());
        assertEquals(next, host.text());
        assertEquals("", host.composing());
    }

    /**
     * Swiped on to where the last words are loaded (the earliest dropped), back until the earliest
     * are loaded again (the last dropped) and on once more, the bar reaches the last words and
     * stops on a page with words: it does not turn to an empty page, whose drawing never ends.
     */
    @Test
    public void swipingOnAfterTheWordsCameBackStopsOnAPageWithWords() {
        keys("h a n");
        host.draw();
        for (int i = 0; i < 20 && !info().isEndReached(); i++) {
            host.fling(bar, true);
        }
        int offset = info().getOffset();
        int total = info().getTotalCount();
        assertTrue(offset > 0);
        for (int i = 0; i < 20 && info().getOffset() == offset; i++) {
            host.fling(bar, false);
        }
        for (int page = -1; page != bar.getCurrentPage(); host.draw()) {
            page = bar.getCurrentPage();
            host.swipe(bar, true);
            assertNotNull(info().getCandidate(pageStart()));
        }
        // and the last words are loaded again
        assertEquals(total, info().getTotalCount());
    }

    /** A word the user made, held on the bar, is offered for deletion; once deleted it is gone. */
    @Test
    public void heldUserWordIsDeleted() {
        keys("n i m a");
        pick("你");
        pick("吗");
        assertEquals("你吗", host.text());
        keys("n i m a");
        host.draw();
        assertEquals("你吗", info().getCandidate(0).toString());

        RectF item = (RectF) ShowIme.Host.itemRects(bar).get(0);
        long time = SystemClock.uptimeMillis();
        host.touch(bar, MotionEvent.ACTION_DOWN, item.centerX(), item.centerY(), time);
        runPosted((View) bar.getParent());
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 10, TimeUnit.MILLISECONDS);
        host.touch(bar, MotionEvent.ACTION_UP, item.centerX(), item.centerY(), time + 600);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("你吗", host.text().substring(0, 2));
        assertEquals("ni'ma", host.composing());
        assertFalse(host.candidates(64), host.candidates(64).contains(":你吗"));
    }

    /**
     * The bar's more button opens the grid in the keyboard's place: the candidates drawn in rows,
     * paged by its arrows; a tapped one is committed and the keyboard comes back.
     */
    @Test
    public void moreOpensTheGridOfCandidatesInRows() {
        keys("n i h a o");
        CandidateGridViewContainer grid = host.openGrid();
        List cells = ShowIme.Host.itemRects(grid.getGridCandidateView());
        RectF first = (RectF) cells.get(0);
        RectF last = (RectF) cells.get(cells.size() - 1);
        assertTrue(first.width() > 0 && last.top > first.top && last.bottom <= grid.getGridCandidateView().getHeight());

        host.tap(grid.findViewById(R.id.button_pagedown));
        assertEquals(1, grid.getGridCandidateView().getCurrentPage());
        host.tap(grid.findViewById(R.id.button_pageup));
        assertEquals(0, grid.getGridCandidateView().getCurrentPage());

        host.tap(grid.getGridCandidateView(), first.centerX(), first.centerY());
        assertEquals("你好", host.text());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, SogouIME.getKeyboardView(host.ime).getVisibility());
    }

    /** A candidate on the grid's next page, tapped, is the one committed; the bar kept its pages. */
    @Test
    public void laterCandidateOfTheGridCommits() {
        keys("s h i");
        host.draw();
        int barPage = (Integer) info().boundaries.get(1);
        CandidateGridViewContainer grid = host.openGrid();
        host.tap(grid.findViewById(R.id.button_pagedown));
        int index = ShowIme.Host.itemRects(grid.getGridCandidateView()).size() + 2;
        String word = info().getCandidate(index).toString();
        RectF cell = (RectF) ShowIme.Host.itemRects(grid.getGridCandidateView()).get(2);
        host.tap(grid.findViewById(R.id.button_back));
        assertEquals(barPage, ((Integer) info().boundaries.get(1)).intValue());

        grid = host.openGrid();
        host.tap(grid.findViewById(R.id.button_pagedown));
        host.tap(grid.getGridCandidateView(), cell.centerX(), cell.centerY());
        assertEquals(word, host.text());
    }

    /**
     * The host shows no IME window, so what a view posts (the scroll view's long-press check)
     * waits for one: it goes to the main thread as an attached window would hand it on.
     */
    private static void runPosted(View view) {
        try {
            Method queue = View.class.getDeclaredMethod("getRunQueue");
            queue.setAccessible(true);
            Object actions = queue.invoke(view);
            actions.getClass().getMethod("executeActions", Handler.class).invoke(actions, new Handler(Looper.getMainLooper()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void pick(String word) {
        for (int i = 0; i < 64; i++) {
            if (word.contentEquals(info().getCandidate(i))) {
                keys("pick:" + i);
                return;
            }
        }
        throw new AssertionError(word + " not among " + host.candidates(64));
    }
}
