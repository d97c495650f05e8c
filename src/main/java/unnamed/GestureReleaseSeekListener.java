/*
 * Keeps a gesture release preference in step with its seek bar: each progress change marks
 * settings as changed, records the new progress and persists it scaled to thousandths of the
 * maximum.
 */
package unnamed;

import android.widget.SeekBar;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.ui.GestureReleasePreference;

public class GestureReleaseSeekListener implements SeekBar.OnSeekBarChangeListener {
    final GestureReleasePreference preference;
    
    public GestureReleaseSeekListener(GestureReleasePreference preference)
    {
        super();
        this.preference = preference;
    }

    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        GestureReleasePreference.logPreferenceMessage(preference, "onProgressChanged");
        SettingManager.getInstance(GestureReleasePreference.getOwnerContext(preference)).setConfigChanged(true);
        // The progress must be stored first, because the next line reads it back through
        // getProgress.
        GestureReleasePreference.assignProgress(preference, i);
        // progress as a fraction of the maximum, scaled by 1000
        GestureReleasePreference.setStoredValue(preference, (long)(((float)GestureReleasePreference.getProgress(preference) / GestureReleasePreference.getMax(preference)) * 1000F));
        // The scaled value is what gets persisted: progress 30 of max 60 stores 500, and since the
        // cast truncates, 1 of 3 gives 333.
        GestureReleasePreference.persistStoredValue(preference, GestureReleasePreference.getStoredValue(preference));
    }

    public void onStartTrackingTouch(SeekBar seekbar)
    {
        GestureReleasePreference.logPreferenceMessage(preference, "onStartTrackingTouch");
    }

    public void onStopTrackingTouch(SeekBar seekbar)
    {
        GestureReleasePreference.logPreferenceMessage(preference, "onStopTrackingTouch");
    }
}
