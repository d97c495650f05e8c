/*
 * Click handler for the gesture editor's cancel button; it calls cancelGesture with a null view,
 * so that method must work without its argument.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.GestureEditActivity;

public class GestureEditCancelListener implements View.OnClickListener{
    private final GestureEditActivity activity;

    public GestureEditCancelListener(GestureEditActivity gestureeditactivity)
    {
        activity = gestureeditactivity;
    }

    @Override
    public void onClick(View v)
    {
        activity.cancelGesture(null);
    }
}
