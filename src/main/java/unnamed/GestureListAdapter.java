/*
 * List adapter for saved gestures, where each row is a TextView showing the gesture's action name
 * with a thumbnail to its left. Thumbnails live in a map keyed by gesture ID, which
 * GestureLoadTask fills through putThumbnail.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.GestureListActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GestureListAdapter extends ArrayAdapter
{

    final GestureListActivity activity;
    /**
     * Synchronized because GestureLoadTask writes to it from its background thread while getView
     * reads it on the UI thread.
     */
    private final Map thumbnails = Collections.synchronizedMap(new HashMap());
    private final LayoutInflater inflater;

    public GestureListAdapter(GestureListActivity gesturelistactivity, Context context)
    {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0);
        activity = gesturelistactivity;
        inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    }

    void putThumbnail(Long id, Bitmap bitmap)
    {
        thumbnails.put(id, new BitmapDrawable(bitmap));
    }

    @Override
    public View getView(int index, View view, ViewGroup viewgroup)
    {
        View newView;
        if (view == null)
        {
            newView = inflater.inflate(R.layout.gestures_item, viewgroup, false);
        }
        else
        {
            newView = view;
        }
        GestureListItem temp = (GestureListItem)getItem(index);
        // The gestures_item layout must have a TextView as its root, or this cast fails.
        TextView textView = (TextView)newView;
        textView.setTag(temp);
        // The label comes from the activity's names array at the gesture's action index, not from
        // the item's name field.
        textView.setText(GestureListActivity.getGestureNames(activity)[temp.gesture.getActionIndex()]);
        // A gesture with no stored thumbnail gets a null left drawable, so its row shows text
        // only.
        textView.setCompoundDrawablesWithIntrinsicBounds((Drawable)thumbnails.get(Long.valueOf(temp.gesture.getID())), null, null, null);
        return newView;
    }
}
