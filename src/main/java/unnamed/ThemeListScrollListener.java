/*
 * Tracks the visible row range of the theme list and closes the floating preview when the touched
 * row changes during a scroll. It starts loading the next batch once the list is scrolled to its
 * end, and puts off preview loading until scrolling stops. selectedRow is written by
 * TouchScrollStateListener, which also calls this listener's onScrollStateChanged.
 */
package unnamed;

import android.os.Message;
import android.widget.AbsListView;

import com.evrovan.inputmethod.mi.R;

class ThemeListScrollListener implements AbsListView.OnScrollListener {
    final ThemeListManager owner;

    ThemeListScrollListener(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.owner.visibleStartRow = firstVisibleItem;
        // The end is exclusive: first row 5 with 4 visible gives rows 5 to 8 and an end of 9.
        this.owner.visibleEndRow = visibleItemCount + firstVisibleItem;
        if (this.owner.previewWindow != null && this.owner.previewWindow.isShowing()) {
            // selectedIndex keeps the selectedRow seen on the first scroll callback. Once
            // selectedRow differs, the preview leaves with an up or down animation and both values
            // reset to -1.
            if (this.owner.selectedIndex == -1) {
                this.owner.selectedIndex = this.owner.selectedRow;
            } else if (this.owner.selectedIndex != this.owner.selectedRow) {
                if (this.owner.selectedIndex > this.owner.selectedRow) {
                    this.owner.previewWindow.setAnimationStyle(R.style.theme_preview_animation_exit_up);
                } else {
                    this.owner.previewWindow.setAnimationStyle(R.style.theme_preview_animation_exit_down);
                }
                this.owner.selectedIndex = -1;
                this.owner.selectedRow = -1;
                this.owner.previewWindow.update();
                this.owner.dismissPreview();
            }
        }
        // Loads more when the last item is visible, for example 3 + 7 == 10. refreshPending is set
        // before the task starts, so later callbacks do not start it again.
        if (!this.owner.refreshPending && !this.owner.allLoaded && totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
            this.owner.refreshPending = true;
            this.owner.startLoadTask();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Touch scrolling and flinging cancel any pending preview load and mark that previews
            // must be loaded once scrolling ends.
            case SCROLL_STATE_TOUCH_SCROLL:
                if (this.owner.uiHandler.hasMessages(13)) {
                    this.owner.uiHandler.removeMessages(13);
                }
                this.owner.refreshRequested = true;
                return;
            case SCROLL_STATE_FLING:
                if (this.owner.uiHandler.hasMessages(13)) {
                    this.owner.uiHandler.removeMessages(13);
                }
                this.owner.refreshRequested = true;
                return;
            case SCROLL_STATE_IDLE:
                // On idle, message 13 loads the visible rows' previews after 200 ms with the list
                // view as obj; a new scroll within that time removes it.
                if (this.owner.refreshRequested) {
                    this.owner.refreshRequested = false;
                    Message msg = new Message();
                    msg.what = 13;
                    msg.obj = view;
                    this.owner.uiHandler.sendMessageDelayed(msg, 200);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
