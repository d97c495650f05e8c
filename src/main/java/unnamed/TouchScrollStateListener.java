/*
 * Touch listener on the list that stores each touch's y coordinate in selectedRow. When the finger
 * lifts or the gesture is cancelled, it replays fling and then idle to the scroll listener, so the
 * delayed preview load is scheduled even when the list reports no scroll state change.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

class TouchScrollStateListener implements View.OnTouchListener {
    final ThemeListManager owner;
    private AbsListView.OnScrollListener scrollListener;

    public TouchScrollStateListener(ThemeListManager themeListManager, AbsListView.OnScrollListener listener) {
        this.owner = themeListManager;
        this.scrollListener = listener;
    }

    public boolean onTouch(View view, MotionEvent event) {
        this.owner.selectedRow = (int) event.getY();
        int action = event.getAction();
        boolean released = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (released) {
            this.scrollListener.onScrollStateChanged((AbsListView) view, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            this.scrollListener.onScrollStateChanged((AbsListView) view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        // Returns false so the list still handles the touch itself.
        return false;
    }
}
