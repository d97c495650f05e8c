/*
 * Stores the English words switch as an engine input type and, when an input method instance
 * exists, also copies the type into that instance's live status.
 */
package unnamed;

import android.preference.Preference;

import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.sohu.inputmethod.engine.IMEInterface;

public class EnglishWordsPreferenceChangeListener
        implements Preference.OnPreferenceChangeListener
{
    final SogouIMESettings settings;

    public EnglishWordsPreferenceChangeListener(SogouIMESettings sogouIMESettings)
    {
        this.settings= sogouIMESettings;
    }

    public boolean onPreferenceChange(Preference paramPreference, Object paramObject)
    {
        // Checked maps to the English type and unchecked to the raw type; the new value must be a
        // Boolean.
        int type = ((Boolean)paramObject).booleanValue() ? IMEInterface.IME_TYPE_ENGLISH : IMEInterface.IME_TYPE_RAW;
        SogouIMESettings.getSettingManager(this.settings).putInt(R.string.pref_en_ime_type, type);
        if (SogouIME.instance != null)
            SogouIME.getImeStatusInfo(SogouIME.instance).englishImeType = type;
        // True lets the preference keep the new value.
        return true;
    }
}
