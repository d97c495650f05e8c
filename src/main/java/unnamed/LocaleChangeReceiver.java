/*
 * On each broadcast, the system locale is compared with the stored setting. If the system language
 * equals Locale.CHINA's and the device country differs from the expected code, the new country is
 * stored, the change is flagged, the user dictionary is saved and the engine is restarted. If the
 * language equals Locale.US's instead, languageMode becomes 0; any other language changes nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.settings.SettingManager;

import java.util.Locale;

public class LocaleChangeReceiver extends BroadcastReceiver
{
    final SogouIME ime;

        public LocaleChangeReceiver(SogouIME ime)
    {
        super();
        this.ime = ime;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(Locale.CHINA.getLanguage().equalsIgnoreCase(Locale.getDefault().getLanguage()))
        {
            java.lang.String s;
            // The expected code is "CH" when simplified Chinese is set and "TW" otherwise.
            if(SettingManager.getInstance(context).isSimplifiedChinese())
                s = "CH";
            else
                s = "TW";
            java.lang.String s1 = Locale.getDefault().getCountry();
            // The comparison ignores case, so a country "tw" with a traditional setting counts as
            // unchanged.
            if(!s.equalsIgnoreCase(s1))
            {
                SettingManager.getInstance(context).setCountry(s1);
                SettingManager.getInstance(context).setCountryChanged(true);
                IMEInterface imeinterface = IMEInterface.getInstance(context);
                // The user dictionary is saved before the engine instance is released and then
                // initialised again.
                imeinterface.saveUserDict();
                imeinterface.release(false);
                imeinterface.init();
                SogouIME.handleStringInput(ime, "###############  currentCountry ==== " + s1);
            }
        } else
        if(Locale.US.getLanguage().equalsIgnoreCase(Locale.getDefault().getLanguage()))
            SogouIME.getImeStatusInfo(ime).languageMode = 0;
    }
}
