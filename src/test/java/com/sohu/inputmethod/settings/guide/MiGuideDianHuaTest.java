/*
 * Goes from GuideSettingsNewFeature to MiGuideDianHua through a start-for-result request, toggles
 * the phone setting there and presses Done. It then checks three things: SettingManager's
 * isDianHuaEnabled flipped, the page finished with the Done view's id as its result code, and the
 * new-feature page closes on receiving that result.
 */
package com.sohu.inputmethod.settings.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MiGuideDianHuaTest {

    /** Next on the new-feature page opens the phone page; Done there closes both pages. */
    @Test
    public void phonePageTogglesItsSettingAndReturns() {
        GuideSettingsNewFeature newFeature = Robolectric.buildActivity(GuideSettingsNewFeature.class).setup().get();
        newFeature.findViewById(R.id.tv_next).performClick();
        ShadowActivity.IntentForResult request = shadowOf(newFeature).getNextStartedActivityForResult();
        MiGuideDianHua page = Robolectric.buildActivity(MiGuideDianHua.class, request.intent).setup().get();
        // Reading the value first lets the test hold whatever the setting's default is.
        boolean before = SettingManager.getInstance(page).isDianHuaEnabled();

        page.findViewById(R.id.ll_opendianhua).performClick();
        page.findViewById(R.id.tv_done).performClick();

        assertEquals(!before, SettingManager.getInstance(page).isDianHuaEnabled());
        assertTrue(page.isFinishing());
        // The result code is the view id R.id.tv_done; handing that code back to newFeature is
        // what makes it finish.
        assertEquals(R.id.tv_done, shadowOf(page).getResultCode());
        shadowOf(newFeature).receiveResult(request.intent, shadowOf(page).getResultCode(), null);
        assertTrue(newFeature.isFinishing());
    }
}
