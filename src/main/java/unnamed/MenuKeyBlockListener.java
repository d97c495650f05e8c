package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MenuKeyBlockListener implements DialogInterface.OnKeyListener {
    final ThemeListManager owner;

    MenuKeyBlockListener(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns true only for the Menu key, so only that key is consumed.
        return keyCode == KeyEvent.KEYCODE_MENU;
    }
}
