/*
 * Supplies the rows of a pixel width chooser: each row is a line drawn with the stroke width from
 * the matching entry value, checked when that value equals the preference's current selection.
 * Items and ids are simply the row positions.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.inputmethod.mi.LineView;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.ui.PixelPreference;

public class PixelPreferenceAdapter extends BaseAdapter
{

    private LayoutInflater inflater;
    final PixelPreference preference;

    private PixelPreferenceAdapter(PixelPreference pixelpreference)
    {
        preference = pixelpreference;
        Context context = preference.getContext();
        preference.getContext();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PixelPreferenceAdapter(PixelPreference pixelpreference, PixelPreferenceClickListener pixelpreferenceclicklistener)
    {
        this(pixelpreference);
    }

    public int getCount()
    {
        // The row count comes from the entries, while getView indexes the entry values by the same
        // position, so that array must be at least as long.
        return PixelPreference.getEntriesOf(preference).length;
    }

    public Object getItem(int i)
    {
        return Integer.valueOf(i);
    }

    public long getItemId(int i)
    {
        return (long)i;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        Object obj = view;
        if(view == null)
            obj = inflater.inflate(R.layout.gesture_setting_item, viewgroup, false);
        LineView lineview = (LineView)((View) (obj)).findViewById(R.id.line);
        // Entry values must parse as integers, or Integer.parseInt throws NumberFormatException;
        // with values "2" and "4" and selection "4", the second row draws a 4 pixel line and is
        // the checked one.
        lineview.setStrokeWidth(Integer.parseInt(PixelPreference.getEntryValuesOf(preference)[i].toString()));
        if(PixelPreference.getEntryValuesOf(preference)[i].toString().equals(PixelPreference.getSelectedValue(preference)))
            lineview.setChecked(true);
        else
            lineview.setChecked(false);
        return ((View) (obj));
    }
}
