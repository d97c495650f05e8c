/*
 * Background loader that fills the gesture list. On the UI thread, onPreExecute reads the
 * thumbnail size and inset, empties the adapter and turns off its auto-notify. doInBackground then
 * loads the gesture library and renders each gesture as a thumbnail. It stores each thumbnail in
 * the adapter and publishes a list item for it. Each published batch is added on the UI thread,
 * re-sorted and shown with a single notify, and at the end the activity refreshes its empty view.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.gesture.Gesture;
import com.sohu.inputmethod.settings.GestureListActivity;

import java.util.ArrayList;

public class GestureLoadTask extends AsyncTask
{

    private int thumbnailSize;
    private int thumbnailInset;
    private int backgroundColor;
    final GestureListActivity activity;

    private GestureLoadTask(GestureListActivity gesturelistactivity)
    {
        super();
        activity = gesturelistactivity;
    }

    // The second argument is not used
    public GestureLoadTask(GestureListActivity gesturelistactivity, GestureListComparator comparator)
    {
        this(gesturelistactivity);
    }

    /**
     * Returns 1 if cancelled before starting and 3 if the library fails to load. Otherwise it
     * returns 0 after loading, even when a cancel cut the loop short.
     */
    protected synchronized Integer loadGestures(Void... params)
    {
        GestureListActivity.log("doInBackground");
        Integer result;
        if (isCancelled())
            result = Integer.valueOf(1);
        else
        {
            CandidateBuilder repository = GestureListActivity.getGestureLibrary();
            if (repository.load())
            {
                for (String s : repository.getGestureEntries())
                {
                    // Cancellation is checked only between entry names, so every gesture under the
                    // current name is still rendered.
                    if (isCancelled())
                        break;
                    for (Gesture gesture : (ArrayList<Gesture>) repository.getGestures(s))
                    {
                        Bitmap bitmap = gesture.toBitmap(thumbnailSize, thumbnailSize, thumbnailInset, backgroundColor);
                        GestureListItem gestureitem = new GestureListItem();
                        gestureitem.gesture = gesture;
                        gestureitem.name = s;
                        // The thumbnail is stored before the item is published, so getView can
                        // find it as soon as the row appears.
                        GestureListActivity.getAdapter(activity).putThumbnail(Long.valueOf(gestureitem.gesture.getID()), bitmap);
                        publishProgress(new GestureListItem[] {
                                    gestureitem
                                });
                    }
                }
                return Integer.valueOf(0);
            }
            result = Integer.valueOf(3);
        }
        return result;
    }

    protected void showResult(Integer integer)
    {
        GestureListActivity.log("onPostExecute");
        super.onPostExecute(integer);
        GestureListActivity.refreshEmptyView(activity);
    }

    protected void addItems(GestureListItem items[])
    {
        GestureListActivity.log("onProgressUpdate");
        super.onProgressUpdate(items);
        GestureListAdapter gestureadapter = GestureListActivity.getAdapter(activity);
        // Auto-notify stays off while adding, so the list is redrawn once, after the sort.
        gestureadapter.setNotifyOnChange(false);
        int i = items.length;
        for (int j = 0; j < i; j++)
        {
            gestureadapter.add(items[j]);
        }

        // Sorting after every batch keeps the rows ordered, whatever order the library yields them
        // in.
        gestureadapter.sort(GestureListActivity.getComparator(activity));
        gestureadapter.notifyDataSetChanged();
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return loadGestures();
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        showResult((Integer)obj);
    }

    @Override
    protected void onPreExecute()
    {
        GestureListActivity.log("onPreExecute");
        super.onPreExecute();
        Resources resources = activity.getResources();
        // These fields are read by loadGestures, which runs on the worker thread only after
        // onPreExecute has returned.
        backgroundColor =  -256;
        thumbnailInset = (int)resources.getDimension(R.dimen.gesture_thumbnail_inset);
        thumbnailSize = (int)resources.getDimension(R.dimen.gesture_thumbnail_size);
        GestureListActivity.getAdapter(activity).clear();
        GestureListActivity.getAdapter(activity).setNotifyOnChange(false);
    }

    @Override
    protected void onProgressUpdate(Object params[])
    {
        addItems((GestureListItem[]) params);
    }
}
