/*
 * Each broadcast notifies the IME of a network change. Messages are then posted to the IME's
 * handler only when the Wi-Fi signal is -80 or stronger: 20 in segment mode once inputLog reaches
 * 20000 characters, 23 when auto upload is on and lastEventTime is at least 10240, and 15 with
 * arg1 1 when the last upgrade check is more than a day old.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.settings.SettingManager;

public class NetworkStateReceiver extends BroadcastReceiver
{
    final SogouIME ime;

        public NetworkStateReceiver(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        SogouIME.handleStringInput(ime, "mNetworkStateChangedReceiver!");
        ime.onNetworkStateChanged();
        // getRssi returns dBm, so -70 passes, while -85 skips every message below.
        if(((WifiManager)ime.getSystemService("wifi")).getConnectionInfo().getRssi() >= -80)
        {
            if(SogouIME.isSegmentMode(ime) && SogouIME.inputLog.length() >= 20000)
                SogouIME.getHandler(ime).sendEmptyMessage(20);
            if(SettingManager.getInstance(ime.getApplicationContext()).isAutoUploadEnabled() && SogouIME.lastEventTime >= 10240L)
                SogouIME.getHandler(ime).sendEmptyMessage(23);
            long l = SettingManager.getInstance(context).getLastUpgradeCheckTime();
            // 0x5265c00 is 86,400,000 ms, which is 24 hours. A check made 25 hours ago posts the
            // message; one made 23 hours ago does not.
            if(System.currentTimeMillis() - l > 0x5265c00L)
            {
                android.os.Message message = SogouIME.getHandler(ime).obtainMessage(15, 1, 0);
                SogouIME.getHandler(ime).sendMessageDelayed(message, 0L);
            }
        }
    }
}
