/*
 * Lists the gestures kept in a "gestures" folder under the app files directory and lets the user
 * add, edit or delete them. One gesture store sits in a static field, created on the first
 * onCreate and reused by later instances. The public static accessors expose this activity's
 * private state to other classes, such as those built with this activity. reloadGestures runs a
 * GestureLoadTask after cancelling any unfinished one. Add and edit open GestureEditActivity for a
 * result, and every returning result triggers another reload; delete updates and saves the store,
 * then the adapter.
 */
package com.sohu.inputmethod.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.gesture.Gesture;
import com.sohu.inputmethod.gesture.GestureLibraries;

import java.io.File;
import java.util.Comparator;

import unnamed.CandidateBuilder;
import unnamed.GestureListAdapter;
import unnamed.GestureListComparator;
import unnamed.GestureListItem;
import unnamed.GestureLoadTask;

public class GestureListActivity extends ListActivity {
    /**
     * Shared by every instance for the life of the process; only onCreate assigns it, and only
     * while it is null, so a recreated activity reuses the loaded store.
     */
    private static CandidateBuilder sStore;
    private GestureListAdapter mAdapter;
    /**
     * Filled from the gesture_name string array in onCreate and handed out through
     * getGestureNames.
     */
    private String[] gestureNames;
    /**
     * The load task last started; reloadGestures and onDestroy cancel it if it has not finished.
     */
    private GestureLoadTask mTask;
    private File gestureDir = new File(Environment.filesDirPath, "gestures");
    /**
     * Static so the gesture chosen for editing can be read through getCurrentGesture once
     * GestureEditActivity starts. It keeps the last edited gesture, because addGesture does not
     * clear it.
     */
    private static Gesture gesture;

    /**
     * Intent extra keys: CHOOSE_CATAGORY holds CATEGORY_CREATE or CATEGORY_EDIT, and CHOOSE_NAME
     * holds the gesture name, which is sent only when editing.
     */
    private static final String CHOOSE_NAME = "NAME";
    private static final String CHOOSE_CATAGORY = "CATAGORY";
    private static final int CATEGORY_CREATE = 1;
    private static final int CATEGORY_EDIT = 2;
    /**
     * The context-menu ids below reuse these values; each selection callback receives only the
     * items of its own menu.
     */
    private static final int MENU_ID_ADD = Menu.FIRST;
    private static final int MENU_ID_EDIT = Menu.FIRST + 1;
    private static final int MENU_ID_DELETE = Menu.FIRST + 2;
    private static final int CONTEXT_MENU_ID_EDIT = Menu.FIRST;
    private static final int CONTEXT_MENU_ID_DELETE = Menu.FIRST + 1;
    /**
     * onActivityResult never compares against this code, so any returning result reloads the list.
     */
    private static final int CHOOSE_REQUEST = 0;
    /**
     * Built once with this activity and used to re-sort the adapter after a removal.
     */
    private final Comparator mComparator = new GestureListComparator(this);

    private TextView emptyView;

    public static CandidateBuilder getGestureLibrary() {
        return sStore;
    }

    public static GestureListAdapter getAdapter(GestureListActivity gla) {
        return gla.mAdapter;
    }

    static Gesture getCurrentGesture() {
        return gesture;
    }
    
    public static Comparator getComparator(GestureListActivity gla) {
        return gla.mComparator;
    }
    
    public static String[] getGestureNames(GestureListActivity gla) {
        return gla.gestureNames;
    }
    
    public static void refreshEmptyView(GestureListActivity gla) {
        gla.updateEmptyView();
    }

    private static void logMessage(String log) {
    }
    
    public static void log(String log) { logMessage(log); }

    /**
     * Returns the same reference as getGestureLibrary, but reads it while holding the class lock.
     */
    static synchronized CandidateBuilder getGestureStore() {
        return sStore;
    }
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
       
        setContentView(R.layout.gestures_list);
        gestureNames = this.getResources().getStringArray(R.array.gesture_name);
        mAdapter = new GestureListAdapter(this, this);
        setListAdapter(mAdapter);
        if (sStore == null) {
            sStore = GestureLibraries.fromFile(gestureDir);
            logMessage("sStore size:" + sStore.getGestureEntries().size());
        }

        // Must be assigned before anything runs updateEmptyView, which writes to it without a null
        // check.
        emptyView = (TextView) findViewById(android.R.id.empty);

        // Runs only after mAdapter, sStore and emptyView are set, because the task is given this
        // activity and those fields are reachable through the static accessors.
        reloadGestures();

        // Needed so a long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The row view is cast to TextView, so list rows must be TextViews; the row's text becomes
        // the menu title.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        TextView view = (TextView) info.targetView;
        menu.setHeaderTitle(view.getText());

        menu.add(0, CONTEXT_MENU_ID_EDIT, 0, getString(R.string.menu_gesture_edit));
        menu.add(0, CONTEXT_MENU_ID_DELETE, 0, getString(R.string.menu_gesture_delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        View targetView = info.targetView;
        // The view tag holds the selected gesture item
        GestureListItem gesture = (GestureListItem) targetView.getTag();
        // Both actions take the GestureListItem from the row tag, so every row must carry its item
        // as the tag.
        switch (item.getItemId()) {
        case CONTEXT_MENU_ID_DELETE:
            removeGesture(gesture);
            break;
        case CONTEXT_MENU_ID_EDIT:
            editGesture(gesture);
            break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a load still running; clearing mTask drops the reference once
        // the activity is gone.
        if (mTask != null && mTask.getStatus() != GestureLoadTask.Status.FINISHED) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void reloadGestures() {
        // Only an unfinished task is cancelled; a finished one is simply replaced below.
        if (mTask != null && mTask.getStatus() != GestureLoadTask.Status.FINISHED) {
            mTask.cancel(true);
        }

        // execute returns the task itself, so the cast keeps a reference for later cancellation.
        mTask = (GestureLoadTask) new GestureLoadTask(this, null).execute();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every opening. Edit and Delete appear only while a row holds
        // selection, as with keyboard or trackball navigation, not after a touch; otherwise only
        // Add is shown.
        menu.clear();
        if (this.getListView().getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
            menu.add(0, MENU_ID_ADD, 0, getString(R.string.menu_gesture_add));
            menu.add(0, MENU_ID_EDIT, 0, getString(R.string.menu_gesture_edit));
            menu.add(0, MENU_ID_DELETE, 0, getString(R.string.menu_gesture_delete));
        } else {
            menu.add(0, MENU_ID_ADD, 0, getString(R.string.menu_gesture_add));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Null when no row is selected, in which case the edit and delete branches do nothing.
        View selectedView = this.getListView().getSelectedView();
        switch (item.getItemId()) {
        case MENU_ID_ADD:
            addGesture();
            break;
        case MENU_ID_EDIT:
            if (selectedView != null) {
                editGesture((GestureListItem) selectedView.getTag());
            }
            break;
        case MENU_ID_DELETE:
            if (selectedView != null) {
                removeGesture((GestureListItem) selectedView.getTag());
            }
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void addGesture() {
        final Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), GestureEditActivity.class);
        intent.putExtra(CHOOSE_CATAGORY, CATEGORY_CREATE);
        startActivityForResult(intent, CHOOSE_REQUEST);
    }

    private void editGesture(GestureListItem name) {
        final Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), GestureEditActivity.class);
        intent.putExtra(CHOOSE_CATAGORY, CATEGORY_EDIT);
        intent.putExtra(CHOOSE_NAME, name.name);
        // The Gesture object goes through the static field, because the intent carries only the
        // name.
        gesture = name.gesture;
        startActivityForResult(intent, CHOOSE_REQUEST);
    }

    private synchronized void removeGesture(GestureListItem gesture) {
        // The store is changed and saved before the adapter, so the saved store already lacks the
        // gesture when the list changes.
        sStore.removeGesture(gesture.name, gesture.gesture);
        sStore.save();

        // Delete the gesture
        mAdapter.setNotifyOnChange(false);
        // With notification off, remove and sort cause no refresh until the single
        // notifyDataSetChanged below.
        mAdapter.remove(gesture);
        mAdapter.sort(mComparator);
        updateEmptyView();
        mAdapter.notifyDataSetChanged();
    }

    private void updateEmptyView() {
        // Only sets the text and never clears it; ListActivity shows the android.R.id.empty view
        // only while the adapter is empty.
        if (mAdapter.getCount() == 0) {
            emptyView.setText("gesture is empty");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GestureListActivity", "onActivityResult");
        // Any request and any result, including a cancelled edit, reloads the list.
        reloadGestures();
    }
}
