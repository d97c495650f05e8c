/*
 * Plain holder that pairs a gesture with the library entry name it was loaded under.
 */
package unnamed;

import com.sohu.inputmethod.gesture.Gesture;

public class GestureListItem
{

    public String name;
    public Gesture gesture;

    GestureListItem()
    {
    }
}
