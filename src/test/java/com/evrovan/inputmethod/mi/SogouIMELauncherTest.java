/*
 * Robolectric tests of the launcher activities. Each test builds a launcher, answers the dialog
 * Robolectric last showed, and reads the next started activity through startedClass. With no input
 * method enabled, the launcher asks first. The positive answer opens the setting guide and the
 * negative one just finishes. Once this package's method is reported enabled, the launcher goes
 * straight to the tab activity. The settings launcher forwards with no dialog.
 */
package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.sohu.inputmethod.settings.guide.SettingGuideActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SogouIMELauncherTest {

    /**
     * Makes the shadow input method manager report exactly one enabled method, whose package and
     * service class are this app's. The second launcher in the first test then takes the enabled
     * path.
     */
    private static void enableThisInputMethod() {
        Context context = RuntimeEnvironment.getApplication();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo("com.evrovan.inputmethod.mi", "com.evrovan.inputmethod.mi.SogouIME", "ime", null)));
    }

    /**
     * Returns null when nothing was started. getNextStartedActivity takes the intent off
     * Robolectric's queue, so a second call would see the next start, not the same one.
     */
    private static String startedClass(Activity activity) {
        // Dialog button clicks reach their listeners through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launcherOpensTheGuideWhenNotEnabledAndTheTabScreenWhenEnabled() {
        // Nothing is enabled yet in this test's application, so setup leaves a dialog showing
        // instead of starting anything.
        SogouIMELauncher notEnabled = Robolectric.buildActivity(SogouIMELauncher.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SettingGuideActivity.class.getName(), startedClass(notEnabled));
        assertTrue(notEnabled.isFinishing());

        // Must run before the second launcher is built, because the launcher decides during setup;
        // enabling afterwards would leave it on the dialog path.
        enableThisInputMethod();
        SogouIMELauncher enabled = Robolectric.buildActivity(SogouIMELauncher.class).setup().get();
        assertEquals(SogouIMETabActivity.class.getName(), startedClass(enabled));
        assertTrue(enabled.isFinishing());
    }

    @Test
    public void skipClosesTheLauncherWithoutOpeningAnything() {
        SogouIMELauncher launcher = Robolectric.buildActivity(SogouIMELauncher.class).setup().get();
        // The negative button must finish the launcher without queuing any start, which
        // startedClass reports as null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(startedClass(launcher));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void settingsEntryOpensTheSettings() {
        // Here setup alone starts the settings screen and finishes; no dialog is involved.
        SogouIMESettingsLauncher launcher = Robolectric.buildActivity(SogouIMESettingsLauncher.class).setup().get();
        assertEquals(SogouIMESettings.class.getName(), startedClass(launcher));
        assertTrue(launcher.isFinishing());
    }
}
