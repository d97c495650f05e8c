/*
 * Handles taps on a theme's delete icon. The view id holds the theme's list index, set by the
 * adapter; it is stored as the owner's deletePosition, and message 5 with the theme name asks the
 * handler to show the delete dialog.
 */
package unnamed;

import android.os.Message;
import android.view.View;

class ThemeDeleteClickListener implements View.OnClickListener {
    final ThemeListAdapter owner;

    ThemeDeleteClickListener(ThemeListAdapter themeListAdapter) {
        this.owner = themeListAdapter;
    }

    @Override
    public void onClick(View view) {
        // Ids below zero or past the end of themeItems do nothing.
        if (view.getId() >= 0 && this.owner.owner.themeItems.size() > view.getId()) {
            this.owner.owner.deletePosition = view.getId();
            Message msg = new Message();
            msg.what = 5;
            msg.obj = ((ThemeInfo) this.owner.owner.themeItems.get(view.getId())).name;
            this.owner.owner.uiHandler.sendMessage(msg);
        }
    }
}
