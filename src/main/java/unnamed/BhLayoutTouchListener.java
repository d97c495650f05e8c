package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.evrovan.inputmethod.mi.MiGuidePlusContainer;

public class BhLayoutTouchListener implements View.OnTouchListener {
    final MiGuidePlusContainer container;

    public BhLayoutTouchListener(MiGuidePlusContainer owner) {
        container = owner;
    }

    /**
     * Every event of a touch that started on this layout goes to the container, which follows the
     * finger across the four layouts. Returning false lets the layout still see its click.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        container.handleTouch(motionEvent, MiGuidePlusContainer.getBhLayout(container));
        return false;
    }
}
