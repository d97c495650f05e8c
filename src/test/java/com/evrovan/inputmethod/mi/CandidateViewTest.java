package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sohu.inputmethod.engine.ThemeExtract;
import com.sohu.inputmethod.thememanager.UserThemeManager$Builder;
import com.sohu.inputmethod.ui.KeyboardManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CandidateFilter;

@RunWith(RobolectricTestRunner.class)
public class CandidateViewTest {
    private final List<Integer> picked = new ArrayList<>();
    private final List<CharSequence> pickedWords = new ArrayList<>();
    private final List<Integer> focused = new ArrayList<>();
    private final List<Integer> longPressed = new ArrayList<>();
    private HorizontalCandidateView bar;
    private CandidatesInfo info;

    /**
     * The candidate bar of the candidate container layout, themed by the default theme and given
     * 30 words from a source.
     */
    @Before
    public void showWords() throws IOException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        KeyboardManager keyboards = loadDefaultTheme(activity);
        CandidateViewContainer container = (CandidateViewContainer) LayoutInflater.from(activity)
                .inflate(R.layout.candidate_view_container, null);
        container.initViews();
        bar = (HorizontalCandidateView) container.findViewById(R.id.candidate_view);
        bar.setCandidateId(1);
        bar.initViews();
        bar.setPreviewEnabled(false);
        container.setCandidateId(7);
        keyboards.registerObserver(container);
        keyboards.registerObserver(bar);
        keyboards.notifyChanged();
        bar.setCandidateViewListener(new CandidateFilter() {
            public boolean matchesPrefix(int index, CharSequence word) {
                picked.add(index);
                pickedWords.add(word);
                return true;
            }
            public boolean matchesInfix(int index, CharSequence word) {
                focused.add(index);
                return true;
            }
            public boolean matchesSuffix(int index, CharSequence word) {
                longPressed.add(index);
                return true;
            }
        });
        activity.setContentView(container);
        info = new CandidatesInfo();
        info.load(new WordSource(30));
        bar.showCandidates(info, 0, false);
        draw();
    }

    /**
     * The words come a page at a time; on the second page a tap on each place along the bar picks
     * that page's words left to right, each once, and the tapped word is highlighted first.
     */
    @Test
    public void barShowsWordsInPagesAndReportsThePick() {
        int pageEnd = (Integer) info.boundaries.get(1);
        assertTrue(pageEnd > 1 && pageEnd < 30);
        assertTrue(bar.hasNextPage());
        assertFalse(bar.hasPreviousPage());

        assertTrue(bar.moveToNext(false, true));
        draw();
        assertEquals(1, bar.getCurrentPage());
        assertTrue(bar.hasPreviousPage());
        List<Integer> expected = new ArrayList<>();
        for (int i = pageEnd; i < (Integer) info.boundaries.get(2); i++) {
            expected.add(i);
        }

        for (int x = 1; x < bar.getWidth(); x += 4) {
            press(x);
            release(x);
        }
        assertEquals(expected, distinct(picked));
        assertEquals(expected, distinct(focused));
        assertEquals("w" + pageEnd, pickedWords.get(0).toString());
    }

    /** A press held past the long-press time reports the word as long-pressed, not picked. */
    @Test
    public void heldPressReportsALongPress() {
        press(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        release(2);
        assertEquals(Arrays.asList(0), longPressed);
        assertTrue(picked.isEmpty());
    }

    private static List<Integer> distinct(List<Integer> indexes) {
        List<Integer> runs = new ArrayList<>();
        for (Integer index : indexes) {
            if (runs.isEmpty() || !runs.get(runs.size() - 1).equals(index)) {
                runs.add(index);
            }
        }
        return runs;
    }

    /** Touches go through the bar's scroll view, as on a device. */
    private void press(int x) {
        ((View) bar.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void release(int x) {
        ((View) bar.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void draw() {
        shadowOf(Looper.getMainLooper()).idle();
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Words w0, w1, ... handed out a page at a time, with null after the last. */
    private static class WordSource implements CandidatesInfo.CandidatesSource {
        private final int count;
        private int next;

        WordSource(int count) {
            this.count = count;
        }

        public int insertItems(List sink, int position, int max) {
            int n = 0;
            for (; n < max && next < count; n++, next++) {
                sink.add("w" + next);
            }
            if (next == count) {
                sink.add(null);
            }
            return n;
        }

        public int appendItems(List sink, int max) {
            insertItems(sink, sink.size(), max);
            return 0;
        }

        public int removeRange(List sink, int start, int end) {
            return 0;
        }

        public int dropHead(List sink, int max) {
            return 0;
        }
    }

    /** Unpacks the default theme from the assets and makes it the current one. */
    private static KeyboardManager loadDefaultTheme(Activity activity) throws IOException {
        Environment.initInstance(activity.getApplication());
        String filesDir = activity.getFilesDir().getAbsolutePath();
        InputStream in = activity.getAssets().open("theme/default.zip");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        byte[] data = bytes.toByteArray();
        String[] size = Environment.sysResolution.split("x");
        assertTrue(ThemeExtract.nativeOpenThemeData(data, data.length, Integer.parseInt(size[0]),
                Integer.parseInt(size[1]), Environment.deviceMode));
        ThemeExtract.nativeSetTargetPath(filesDir, filesDir + "/.theme/sogou/");
        assertTrue(ThemeExtract.nativeBeginExtract());
        ThemeExtract.nativeRelease();
        UserThemeManager$Builder.build(filesDir + "/.theme/sogou/", filesDir + "/themes/").switchTheme("", false);
        KeyboardManager keyboards = KeyboardManager.getInstance(activity);
        keyboards.reset(true);
        return keyboards;
    }
}
