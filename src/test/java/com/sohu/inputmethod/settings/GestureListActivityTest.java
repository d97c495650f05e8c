/*
 * Drives the gesture list and the gesture editor together the way the system would: the list's
 * started intent opens a new editor, and the editor's result goes back to the list. One test adds,
 * edits and deletes a gesture, checking the list labels and the store file, which is read back
 * through CandidateBuilder. The other checks that Save is enabled only once drawing starts. setUp
 * deletes the store file first and runs AsyncTasks at once, so every list load has finished before
 * the next assertion.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.gesture.GestureOverlayView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.CandidateBuilder;
import unnamed.GestureListAdapter;

@RunWith(RobolectricTestRunner.class)
public class GestureListActivityTest {

    @Before
    public void setUp() {
        // Environment must be set up first, because filesDirPath is read from it on the next line.
        Environment.initInstance(RuntimeEnvironment.getApplication());
        // No gestures stored by an earlier test.
        new File(Environment.filesDirPath, "gestures").delete();
        // The list loads the gestures in an AsyncTask: run it at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A gesture drawn in the editor and mapped to an action is listed, edited and deleted. */
    @Test
    public void addsListsEditsAndDeletesAGesture() {
        GestureListActivity list = Robolectric.buildActivity(GestureListActivity.class).setup().get();
        // The list starts empty because setUp deleted the store file.
        assertEquals(0, GestureListActivity.getAdapter(list).getCount());

        // Add: draw a stroke, map it to "Enter" (New line in the list), save.
        shadowOf(list).clickMenuItem(Menu.FIRST);
        GestureEditActivity editor = openEditor(list);
        // A horizontal stroke of 190 px from (10, 100) to (200, 100).
        draw(overlay(editor), 10, 100, 200, 100);
        ((Spinner) editor.findViewById(R.id.action)).setSelection(1);
        editor.findViewById(R.id.save).performClick();
        // A successful save finishes the editor.
        assertTrue(editor.isFinishing());
        returnTo(list);
        assertEquals(Arrays.asList("New line"), labels(list));

        // Edit: the editor shows the gesture; map it to "Space" instead.
        select(list, Menu.FIRST);
        editor = openEditor(list);
        // The editor must preselect the stored action, position 1.
        assertEquals(1, ((Spinner) editor.findViewById(R.id.action)).getSelectedItemPosition());
        ((Spinner) editor.findViewById(R.id.action)).setSelection(2);
        editor.findViewById(R.id.save).performClick();
        returnTo(list);
        assertEquals(Arrays.asList("Insert a space"), labels(list));

        // The store file holds it under its new action.
        File file = new File(Environment.filesDirPath, "gestures");
        // CandidateBuilder reads the file on its own, so this checks what was written and not what
        // the list holds in memory.
        CandidateBuilder stored = new CandidateBuilder(file);
        assertTrue(stored.load());
        // Only one entry remains, with the new action, so the edit replaced the entry instead of
        // adding one.
        assertEquals("[Space]", stored.getGestureEntries().toString());

        // Delete.
        select(list, Menu.FIRST + 1);
        assertEquals(0, GestureListActivity.getAdapter(list).getCount());
        assertEquals("gesture is empty", ((TextView) list.findViewById(android.R.id.empty)).getText().toString());
        // The file is read again, so the delete must have reached the store, not only the adapter.
        stored.load();
        assertTrue(stored.getGestureEntries().isEmpty());
    }

    /** Save stays disabled until drawing starts; saving with nothing drawn stores nothing. */
    @Test
    public void savingWithNoGestureDrawnIsRefused() {
        GestureListActivity list = Robolectric.buildActivity(GestureListActivity.class).setup().get();
        // The count is taken from the shared gesture library before the editor opens.
        int stored = GestureListActivity.getGestureLibrary().getGestureEntries().size();
        shadowOf(list).clickMenuItem(Menu.FIRST);
        GestureEditActivity editor = openEditor(list);
        View save = editor.findViewById(R.id.save);
        assertFalse(save.isEnabled());
        // performClick calls the click listener even when the view is disabled, so this also
        // checks that the save code refuses an empty gesture.
        save.performClick();
        assertEquals(stored, GestureListActivity.getGestureLibrary().getGestureEntries().size());

        // The first editor is left as it is; a second one is opened from the list.
        shadowOf(list).clickMenuItem(Menu.FIRST);
        editor = openEditor(list);
        long time = SystemClock.uptimeMillis();
        // A single ACTION_DOWN, with no moves, is enough to enable Save.
        overlay(editor).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(editor.findViewById(R.id.save).isEnabled());
    }

    private static GestureOverlayView overlay(Activity editor) {
        return (GestureOverlayView) editor.findViewById(R.id.gestures_overlay);
    }

    /** The editor the list started, opened with the list's intent. */
    private static GestureEditActivity openEditor(GestureListActivity list) {
        // The intent the list started is taken from the shadow, and the editor is built with it,
        // so the editor gets the list's extras.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        ActivityController<GestureEditActivity> controller = Robolectric.buildActivity(GestureEditActivity.class, intent);
        return controller.setup().get();
    }

    /** The editor closed: the list gets its result and reloads. */
    private static void returnTo(GestureListActivity list) {
        // The list receives RESULT_CANCELED with no data, whatever the editor did.
        shadowOf(list).receiveResult(new Intent(list, GestureEditActivity.class), Activity.RESULT_CANCELED, null);
        // Idling the main looper runs the reload the result handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a context menu item on the first row. */
    private static void select(GestureListActivity list, int itemId) {
        GestureListAdapter adapter = GestureListActivity.getAdapter(list);
        final View row = adapter.getView(0, null, list.getListView());
        // RoboMenuItem is subclassed so that getMenuInfo reports position 0 and id 0 for the first
        // row.
        list.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        });
    }

    private static List<String> labels(GestureListActivity list) {
        GestureListAdapter adapter = GestureListActivity.getAdapter(list);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is a single TextView, so its text is the label.
            labels.add(((TextView) adapter.getView(i, null, list.getListView())).getText().toString());
        }
        return labels;
    }

    /** A straight stroke on the overlay, in steps of 10 px. */
    static void draw(View overlay, float x0, float y0, float x1, float y1) {
        long time = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // steps is the stroke length divided by 10 and rounded down; the (10, 100) to (200, 100)
        // stroke gives 190 / 10 = 19 moves.
        int steps = (int) (Math.hypot(x1 - x0, y1 - y0) / 10);
        // Below 10 px, steps is 0, so the loop never divides by it and only down and up are sent.
        for (int i = 1; i <= steps; i++) {
            // Move i has event time time + 10·i ms and lies i/steps of the way along the line.
            overlay.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        // The up comes 10 ms after the last move, exactly at the end point.
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time + steps * 10 + 10, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
