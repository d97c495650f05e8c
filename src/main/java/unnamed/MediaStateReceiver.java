package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sohu.inputmethod.settings.CellDictManagerTab;

/**
 * Follows the SD card for the cell dictionary tab: a mounted card is rescanned, an ejected one
 * brings back the welcome view.
 */
public class MediaStateReceiver extends BroadcastReceiver {

    final CellDictManagerTab tab;

    public MediaStateReceiver(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            tab.onMediaMounted();
        } else {
            CellDictManagerTab.refreshWelcomeVisibility(tab);
        }
    }
}
