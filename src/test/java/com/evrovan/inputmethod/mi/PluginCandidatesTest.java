package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.inputmethod.plugin.standin.StandInPlugin;
import com.sohu.inputmethod.settings.PluginSettingsTest;
import com.sohu.inputmethod.plugin.PluginManager;
import com.sohu.inputmethod.settings.PluginSettings;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PluginInfo;
import unnamed.PluginPreference;

/**
 * A plug-in (the stand-in, installed as the plugin settings find it) enabled on the plugin
 * settings is started again by the input method in a later process; while typing, the plug-in bar
 * shows its word and a tap commits it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginCandidatesTest {
    private ShowIme.Host host;

    /** The plugin manager is a process-wide singleton: a new process starts without it. */
    private static void newProcess() throws Exception {
        // Clears the static field by reflection, so the next getInstance builds a fresh manager.
        Field instance = PluginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stop() throws Exception {
        host.stop();
        // Reset after every test, so the next one starts without this test's manager.
        newProcess();
    }

    /** Starts the input method with the qwerty keyboard and types the pinyin ni. */
    private PluginCandidateView startAndType() {
        Context app = RuntimeEnvironment.getApplication();
        // The value "2" is what ShowIme stores when the keyboard is not the 9-key one, so this
        // selects the 26-key keyboard.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_keyboard_portrait_chinese), "2").commit();
        host = ShowIme.Host.start();
        ViewGroup candidates = (ViewGroup) SogouIME.getCandidateContainer(host.ime).getParent();
        PluginCandidateView bar = null;
        // If there were several, the last PluginCandidateView among the children would be the one
        // kept.
        for (int i = 0; i < candidates.getChildCount(); i++) {
            if (candidates.getChildAt(i) instanceof PluginCandidateView) {
                bar = (PluginCandidateView) candidates.getChildAt(i);
            }
        }
        // The bar is hidden before anything is typed.
        assertEquals(View.GONE, bar.getVisibility());
        for (String step : "mode:cn n i".split(" ")) {
            host.step(step);
            ShadowLooper.idleMainLooper();
        }
        return bar;
    }

    /** Enables the stand-in plug-in on the plugin settings, in a process before the input method's. */
    private static void enableStandInPlugin() throws Exception {
        PluginSettingsTest.registerStandInPlugin(RuntimeEnvironment.getApplication());
        newProcess();
        ActivityController<PluginSettings> controller = Robolectric.buildActivity(PluginSettings.class).setup();
        PluginSettings settings = controller.get();
        // The list is built by a loader thread and handed to the screen's handler.
        for (int i = 0; i < 500 && settings.getPreferenceScreen() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        PluginPreference row = (PluginPreference) settings.getPreferenceScreen().getPreference(0);
        row.getView(null, settings.getListView()).findViewById(R.id.btn_plugin_action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings activity is taken through the end of its life before the manager is reset,
        // as when that process goes away.
        controller.pause().stop().destroy();
        newProcess();
    }

    @Test
    public void anEnabledPluginsWordIsTappedIntoTheEditor() throws Exception {
        enableStandInPlugin();
        PluginCandidateView bar = startAndType();
        // The bar shows once the input method starts with the plug-in enabled and there is
        // composing text.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(1, PluginCandidateView.getItemRects(bar).size());
        RectF item = PluginCandidateView.getItemRects(bar).get(0);
        long now = SystemClock.uptimeMillis();
        // A tap on the centre of the bar's only item: a down and an up 50 ms apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, item.centerX(), item.centerY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, item.centerX(), item.centerY(), 0));
        ShadowLooper.idleMainLooper();

        assertEquals(StandInPlugin.WORD, host.text());
        assertEquals("", host.composing());
        // Committing the word clears the composing text and hides the bar again.
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aLongPressOnAPluginsWordOpensItsSettings() throws Exception {
        enableStandInPlugin();
        PluginCandidateView bar = startAndType();
        // Lays out and draws the candidates window, so the offsets that host.touch adds up from
        // the bar to that window are set.
        host.draw();
        RectF item = PluginCandidateView.getItemRects(bar).get(0);
        long now = SystemClock.uptimeMillis();
        host.touch(bar, MotionEvent.ACTION_DOWN, item.centerX(), item.centerY(), now);
        // One second of looper time between the down and the up makes the press a long one.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        host.touch(bar, MotionEvent.ACTION_UP, item.centerX(), item.centerY(), now + 1000);

        StandInPlugin plugin = (StandInPlugin) PluginInfo.getExtra((PluginInfo) PluginManager.getInstance(host.ime)
                .getPlugins().iterator().next());
        assertEquals(1, plugin.getSettingsStarted());
        // Nothing committed: the editor holds only the composing.
        assertEquals("ni", host.composing());
        assertEquals("ni", host.text());
    }

    @Test
    public void aPluginNotEnabledStaysOff() throws Exception {
        // The plug-in is registered but never enabled on the settings screen.
        PluginSettingsTest.registerStandInPlugin(RuntimeEnvironment.getApplication());
        newProcess();

        PluginCandidateView bar = startAndType();

        assertEquals(View.GONE, bar.getVisibility());
        // The input method leaves the plug-in unstarted.
        assertFalse(((StandInPlugin) PluginInfo.getExtra((PluginInfo) PluginManager.getInstance(host.ime)
                .getPlugins().iterator().next())).isStarted());
    }
}
