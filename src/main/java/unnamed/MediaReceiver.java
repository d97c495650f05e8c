package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the theme list when the SD card is mounted or ejected, since the user themes live on it.
 */
class MediaReceiver extends BroadcastReceiver {
    final ThemeListManager owner;

    MediaReceiver(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.uiHandler.removeMessages(4);
        this.owner.uiHandler.sendEmptyMessage(4);
    }
}
