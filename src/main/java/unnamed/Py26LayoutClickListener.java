/*
 * Click handler of the Py26 layout in MiGuidePlusContainer; it applies that layout through the
 * container's static helper.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.MiGuidePlusContainer;

public class Py26LayoutClickListener implements View.OnClickListener {
    final MiGuidePlusContainer container;

    public Py26LayoutClickListener(MiGuidePlusContainer owner) {
        container = owner;
    }

    /**
     * A tap released on the same layout it started on applies that layout; a release over another
     * layout is applied by the container's handleTouch instead.
     */
    @Override
    public void onClick(View view) {
        // The layout is fetched from the container on each click rather than kept in this
        // listener.
        MiGuidePlusContainer.applySelectedView(container, MiGuidePlusContainer.getPy26Layout(container));
    }
}
