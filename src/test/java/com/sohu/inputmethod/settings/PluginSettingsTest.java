/*
 * Registers one plugin package with Robolectric's package manager, opens PluginSettings, waits for
 * its list to appear, then enables the plugin through its row button and confirmation dialog. The
 * single test checks several results: the row title, the button label flipping from enable to
 * disable, that the StandInPlugin held by PluginManager was started, and that pausing the activity
 * writes the plugin's name to default shared preferences. registerStandInPlugin is public static
 * so it can run before any activity or manager queries installed packages.
 */
package com.sohu.inputmethod.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.plugin.standin.StandInPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.PluginPreference;

@RunWith(RobolectricTestRunner.class)
public class PluginSettingsTest {
    /**
     * Package name shared by the ApplicationInfo, ServiceInfo and PackageInfo, so all three
     * describe the same installed package.
     */
    private static final String PACKAGE = "com.evrovan.inputmethod.plugin.standin";

    /** Installs the stand-in plugin as a package whose service answers the plugin action. */
    public static void registerStandInPlugin(Context context) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = PACKAGE;
        ServiceInfo service = new ServiceInfo();
        service.packageName = PACKAGE;
        service.name = StandInPlugin.class.getName();
        service.applicationInfo = app;
        // The metadata bundle carries the name, author, version and description the list reads;
        // the test later expects the name value as the row title.
        service.metaData = new Bundle();
        service.metaData.putString("sogou.plugin.info.name", "Stand-in plugin");
        service.metaData.putString("sogou.plugin.info.author", "Test");
        service.metaData.putFloat("sogou.plugin.info.version", 1.5f);
        service.metaData.putString("sogou.plugin.info.description", "A plugin for the tests.");
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PACKAGE;
        pkg.versionName = "1.5";
        pkg.applicationInfo = app;
        pkg.services = new ServiceInfo[] {service};
        // Installing the package alone does not make intent queries find it; the resolve info
        // added next ties the plugin action to this service.
        shadowOf(context.getPackageManager()).installPackage(pkg);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = service;
        shadowOf(context.getPackageManager())
                .addResolveInfoForIntent(new Intent("com.evrovan.inputmethod.plugin.action"), resolve);
    }

    @Test
    public void listsTheRegisteredPluginAndEnablesIt() throws Exception {
        registerStandInPlugin(RuntimeEnvironment.getApplication());
        ActivityController<PluginSettings> controller = Robolectric.buildActivity(PluginSettings.class).setup();
        PluginSettings settings = controller.get();
        // The list is built by a loader thread and handed to the screen's handler.
        for (int i = 0; i < 500 && settings.getPreferenceScreen() == null; i++) {
            // Polls up to 500 times at 10 ms, about five seconds. Each round lets the loader
            // thread run, then drains the main looper so the handler's message is delivered. If
            // the screen never appears, the assertion below fails on a null preference screen.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one row is expected, since only one package was registered.
        assertEquals(1, settings.getPreferenceScreen().getPreferenceCount());
        PluginPreference row = (PluginPreference) settings.getPreferenceScreen().getPreference(0);
        assertEquals("Stand-in plugin", row.getTitle().toString());

        // getView with a null convertView builds a fresh row view. The button is taken from it,
        // and the later label check reads this same button object.
        View view = row.getView(null, settings.getListView());
        Button action = (Button) view.findViewById(R.id.btn_plugin_action);
        assertEquals(settings.getString(R.string.btn_plugin_enable), action.getText().toString());
        action.performClick();
        // Enabling asks for confirmation; the positive button of the latest dialog accepts it, and
        // idling runs what the acceptance posted to the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(settings.getString(R.string.btn_plugin_disable), action.getText().toString());
        // The plugin instance is taken from the first entry PluginManager holds, which is the only
        // registered plugin.
        StandInPlugin plugin = (StandInPlugin) unnamed.PluginInfo.getExtra(
                (unnamed.PluginInfo) com.sohu.inputmethod.plugin.PluginManager.getInstance(settings).getPlugins().iterator().next());
        assertTrue(plugin.isStarted());
        // Pausing is what persists the choice; the value under pref_plugin_enabled is the plugin's
        // name rather than a boolean.
        controller.pause();
        assertEquals("Stand-in plugin", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(settings.getString(R.string.pref_plugin_enabled), null));
    }
}
