/*
 * Drives the input method with hardware key events sent through its session, the way the framework
 * hands them on, and checks what the editor ends up holding. Before each test, the shared
 * resources are updated to mark the hardware keyboard as out; each test then starts its own
 * ShowIme host, and After stops it. The keys helper turns key codes into down/up pairs and idles
 * the main looper after each key, so posted commits run before the next one. The keymap test
 * writes a keymap file first, chooses it through the settings screen's dialog, and only then
 * starts the input method and types.
 */
package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodSession;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A phone with its hardware keyboard out, so that the soft keyboard stays hidden, under a Chinese
 * system language: its keys reach the input method as the framework hands them on, through the
 * input method's session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-keysexposed-qwerty")
public class HardKeyboardTest {
    /**
     * Every test must start a host, because stop calls host.stop.
     */
    private ShowIme.Host host;

    /** The qualifiers leave the hardware keyboard's hidden state unset; it is out. */
    @Before
    public void keyboardOut() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        // Updates the application's own resources, so a host started later in the test sees the
        // hardware keyboard as present.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @After
    public void stop() {
        host.stop();
        // The settings screen installs a process-wide handler that ends the process on any
        // uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Presses and releases each key; a shift key is held until the next key is released. */
    private void keys(int... codes) {
        InputMethodSession session = host.ime.onCreateInputMethodSessionInterface();
        // Meta state for the next key: zero, or left shift on after a shift down.
        int shift = 0;
        for (int code : codes) {
            long now = SystemClock.uptimeMillis();
            session.dispatchKeyEvent(0, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, shift), null);
            // A shift key is sent only as a down here; continue skips its up, so the following key
            // is sent with shift held.
            if (code == KeyEvent.KEYCODE_SHIFT_LEFT) {
                shift = KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON;
                continue;
            }
            session.dispatchKeyEvent(0, new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0, shift), null);
            if (shift != 0) {
                shift = 0;
                // Once the shifted key is released, shift's own up is sent with no meta state, and
                // the next key goes out unshifted.
                session.dispatchKeyEvent(0, new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0), null);
            }
            // Runs what the key posted, such as commits to the editor, before the next key is
            // sent.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void keysTypePinyinWhileTheSoftKeyboardIsHidden() {
        host = ShowIme.Host.start();
        // With the hardware keyboard out, the input method asks for no soft input view.
        assertFalse(host.ime.onEvaluateInputViewShown());

        // Space commits the first candidate of the composing nihao.
        keys(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_O,
                KeyEvent.KEYCODE_SPACE);

        assertEquals("你好", host.text());
    }

    @Test
    public void deleteRemovesOneLetterAndTheComposingGoesOn() {
        host = ShowIme.Host.start();
        // After nihao and space, xiexie is typed and one del takes off its last letter, leaving
        // two syllables with the separator between them.
        keys(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_O,
                KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_E,
                KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_DEL);

        assertEquals("xie'xi", host.composing());
        assertEquals("你好xie'xi", host.text());

        // Typing e restores xiexie, and pick:0 taps the first candidate on the candidate bar
        // through the host's step.
        keys(KeyEvent.KEYCODE_E);
        host.step("pick:0");
        ShadowLooper.idleMainLooper();

        assertEquals("你好谢谢", host.text());
    }

    @Test
    public void aKeymapChosenInTheSettingsChangesWhatAKeyTypes() throws IOException {
        // Environment is initialised with the application before its keymapDirPath is read.
        Environment.initInstance(RuntimeEnvironment.getApplication());
        File dir = new File(Environment.keymapDirPath);
        dir.mkdirs();
        // Q types n, and i while shift is held.
        try (FileWriter out = new FileWriter(new File(dir, "swap.ini"))) {
            out.write("[Info]\nNAME=Swap\n\n[KeyQ]\nCODE=" + KeyEvent.KEYCODE_Q + "\nTARGET=110\nSHIFT_PRESSED=105\n");
        }
        SogouIMESettings settings = Robolectric.buildActivity(SogouIMESettings.class).setup().get();
        // Runs the screen's posted setup before its preferences are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Preference keymaps = settings.findPreference(settings.getString(R.string.pref_keymap_file));
        PreferenceScreen screen = (PreferenceScreen) settings.findPreference(settings.getString(R.string.pref_keyboardSettings_screen));
        ListAdapter rows = screen.getRootAdapter();
        // Finds the keymap preference's row in the keyboard settings screen by identity and clicks
        // it as the list would, which opens the choice dialog.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == keymaps) {
                screen.onItemClick(null, null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the dialog's first item; the summary check below shows that this item is the Swap
        // keymap.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Swap", keymaps.getSummary().toString());

        // The host starts only after the keymap is chosen, so it reads the new setting when it
        // starts.
        host = ShowIme.Host.start();
        keys(KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_Q);

        assertEquals("ni", host.composing());
    }
}
