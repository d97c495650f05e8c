/*
 * Click handler for the gesture editor's save button; it calls saveGesture with a null view, so
 * that method must work without its argument.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.GestureEditActivity;

public class GestureEditSaveListener implements View.OnClickListener{
    private final GestureEditActivity activity;

    public GestureEditSaveListener(GestureEditActivity gestureeditactivity)
    {
        activity = gestureeditactivity;
    }

    @Override
    public void onClick(View v)
    {
        activity.saveGesture(null);
    }
}
