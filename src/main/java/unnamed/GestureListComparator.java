/*
 * Orders gesture list items by name using String.compareTo, which is case-sensitive and compares
 * char codes, so "Zoom" sorts before "back".
 */
package unnamed;

import com.sohu.inputmethod.settings.GestureListActivity;

import java.util.Comparator;

public class GestureListComparator implements Comparator
{

    private final GestureListActivity activity;

    public GestureListComparator(GestureListActivity gesturelistactivity)
    {
        activity = gesturelistactivity;
    }

    public int compareByName(GestureListItem gestureitem, GestureListItem gestureitem1)
    {
        return gestureitem.name.compareTo(gestureitem1.name);
    }

    /**
     * Arguments are cast to GestureListItem, so any other element type throws ClassCastException.
     */
    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareByName((GestureListItem)obj, (GestureListItem)obj1);
    }
}
