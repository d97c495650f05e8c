/*
 * Click listener that copies the checked state of the preference from
 * getSpaceAssociationPreference into secondOptionEnabled of the statistics singleton.
 */
package unnamed;

import android.preference.Preference;

import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class SecondPreferenceClickListener
        implements Preference.OnPreferenceClickListener
{
    final SogouIMESettings settings;

    public SecondPreferenceClickListener(SogouIMESettings sogouIMESettings)
    {
        this.settings= sogouIMESettings;
    }

    /**
     * The state comes from the settings' own preference rather than the clicked one, and true is
     * returned on both paths so the click counts as handled.
     */
    public boolean onPreferenceClick(Preference paramPreference)
    {
        if (SogouIMESettings.getSpaceAssociationPreference(this.settings).isChecked())
        {
            UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).secondOptionEnabled = true;
            return true;
        }
        UpgradeDictionary.StatisticsData.getInstance(this.settings.getApplicationContext()).secondOptionEnabled = false;
        return true;
    }
}
