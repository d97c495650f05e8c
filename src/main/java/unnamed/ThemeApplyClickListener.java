/*
 * Dialog click listener that takes the theme at the owner's deletePosition and posts message 16 to
 * the UI handler, where ThemeHandler passes the path and position to deleteThemeFile.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Message;

import java.io.File;

class ThemeApplyClickListener implements DialogInterface.OnClickListener {
    final ThemeListManager owner;

    ThemeApplyClickListener(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The position must be zero or above and inside the item list. Otherwise nothing is sent.
        if (this.owner.deletePosition >= 0 && this.owner.deletePosition < this.owner.themeItems.size()) {
            String themePath = ((ThemeInfo) this.owner.themeItems.get(this.owner.deletePosition)).path;
            // Null or empty paths, and paths no longer on disk, send nothing.
            if (!(themePath == null || themePath.equals("") || !new File(themePath).exists())) {
                Message msg = new Message();
                msg.what = 16;
                msg.obj = themePath;
                // arg1 carries the list position along with the path in obj.
                msg.arg1 = this.owner.deletePosition;
                this.owner.uiHandler.sendMessage(msg);
            }
        }
    }
}
