/*
 * Checks Environment.checkSelected and checkDefault against the input method manager's enabled
 * list and the secure DEFAULT_INPUT_METHOD setting. Both return true when this package's SogouIME
 * is enabled and default, and both return false once another input method replaces it in both
 * places.
 */
package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

    /**
     * Replaces the shadowed enabled list with exactly one entry, so each call drops the previous
     * one.
     */
    private static void enable(Context context, String packageName, String className) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(packageName, className, "ime", null)));
    }

    @Test
    public void thisInputMethodIsSeenEnabledAndDefaultAndAnotherIsNot() {
        Context context = RuntimeEnvironment.getApplication();

        enable(context, "com.evrovan.inputmethod.mi", "com.evrovan.inputmethod.mi.SogouIME");
        // Uses the short "package/.Class" component form.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.evrovan.inputmethod.mi/.SogouIME");
        assertTrue(Environment.checkSelected(context));
        assertTrue(Environment.checkDefault(context));

        // The second case changes the enabled list and the default together, so neither check can
        // pass on the other's value.
        enable(context, "com.android.inputmethod.latin", "com.android.inputmethod.latin.LatinIME");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");
        assertFalse(Environment.checkSelected(context));
        assertFalse(Environment.checkDefault(context));
    }
}
