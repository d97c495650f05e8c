package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogMenuKeyListener implements DialogInterface.OnKeyListener {
    final ThemeListManager owner;

    DialogMenuKeyListener(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the Menu key. Every other key passes through to the dialog.
        return keyCode == KeyEvent.KEYCODE_MENU;
    }
}
