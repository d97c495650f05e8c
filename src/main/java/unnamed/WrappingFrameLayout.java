/*
 * FrameLayout that wraps a single view. wrap moves the view's layout params onto a new frame and
 * makes the view fill it, and the frame saves and restores only its own state, not its children's.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WrappingFrameLayout extends FrameLayout {
    public WrappingFrameLayout(Context context) {
        super(context);
    }

    public static ViewGroup wrap(View view) {
        // The view must not already have a parent, since addView throws for a child that already
        // has one.
        WrappingFrameLayout frameLayout = new WrappingFrameLayout(view.getContext());
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The wrapper takes the view's old params so it sits in the parent where the view did; a
        // view without params leaves the wrapper at its defaults.
        if (layoutParams != null) {
            frameLayout.setLayoutParams(layoutParams);
        }
		/* Set the layout params as to match the parent group */
        LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        frameLayout.addView(view);
        return frameLayout;
    }

	@Override
    protected void dispatchRestoreInstanceState(SparseArray array) {
		// Only the frame's own state is restored; children are skipped.
		dispatchThawSelfOnly(array);
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray array) {
		// Only the frame's own state is saved, so no child state enters the array.
		dispatchFreezeSelfOnly(array);
	}
}
