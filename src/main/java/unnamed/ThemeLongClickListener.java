/*
 * A long press on a theme toggles edit mode through message 17, or only dismisses the preview
 * window if it is showing. It always returns true, so the press is treated as handled.
 */
package unnamed;

import android.os.Message;
import android.view.View;

class ThemeLongClickListener implements View.OnLongClickListener {
    final ThemeListAdapter owner;

    ThemeLongClickListener(ThemeListAdapter themeListAdapter) {
        this.owner = themeListAdapter;
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.owner.owner.previewWindow == null || !this.owner.owner.previewWindow.isShowing()) {
            Message msg = new Message();
            msg.what = 17;
            this.owner.owner.uiHandler.sendMessage(msg);
        } else {
            this.owner.owner.dismissPreview();
        }
        return true;
    }
}
