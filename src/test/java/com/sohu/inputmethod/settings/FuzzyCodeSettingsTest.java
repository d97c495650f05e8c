/*
 * Taps the z/zh fuzzy option on the fuzzy-pinyin settings screen, pauses the screen, and checks
 * that the stored fuzzy status holds only bit 0x1.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.evrovan.inputmethod.mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FuzzyCodeSettingsTest {

    @Test
    public void storesZZhAsItsBit() {
        ActivityController<FuzzyCodeSettings> controller = Robolectric.buildActivity(FuzzyCodeSettings.class).setup();
        FuzzyCodeSettings settings = controller.get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // The preference's order is used as its position in the root adapter, so the test relies
        // on the two being the same.
        int zZh = screen.findPreference(settings.getString(R.string.pref_fuzzy_z_zh)).getOrder();
        screen.onItemClick(null, null, zZh, 0);
        // The assertion runs after pause, so it reads the status the screen stored on pausing.
        controller.pause();
        assertEquals(0x1, PreferenceManager.getDefaultSharedPreferences(settings)
                .getInt(settings.getString(R.string.pref_fuzzy_status), 0));
    }
}
