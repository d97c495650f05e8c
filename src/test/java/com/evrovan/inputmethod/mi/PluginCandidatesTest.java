package com.evrovan.inputmethod.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.evrovan.inputmethod.plugin.standin.StandInPlugin;
import com.sohu.inputmethod.plugin.PluginManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PluginInfo;

/**
 * An enabled plug-in (the stand-in, installed as the plugin settings find it) offers words through
 * the candidate service; they come up on the keyboard's candidate bar and a pick commits one.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginCandidatesTest {
    private static final String PACKAGE = "com.evrovan.inputmethod.plugin.standin";
    private ShowIme.Host host;

    /** Installs the stand-in plugin as a package whose service answers the plugin action. */
    private static void registerStandInPlugin(Context context) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = PACKAGE;
        ServiceInfo service = new ServiceInfo();
        service.packageName = PACKAGE;
        service.name = StandInPlugin.class.getName();
        service.applicationInfo = app;
        service.metaData = new Bundle();
        service.metaData.putString("sogou.plugin.info.name", "Stand-in plugin");
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PACKAGE;
        pkg.versionName = "1.5";
        pkg.applicationInfo = app;
        pkg.services = new ServiceInfo[] {service};
        shadowOf(context.getPackageManager()).installPackage(pkg);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = service;
        shadowOf(context.getPackageManager())
                .addResolveInfoForIntent(new Intent("com.evrovan.inputmethod.plugin.action"), resolve);
    }

    @After
    public void stop() throws Exception {
        host.stop();
        // The manager is a process-wide singleton; the next test has another application.
        Field instance = PluginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void offeredWordsArePickedIntoTheEditor() {
        Context app = RuntimeEnvironment.getApplication();
        registerStandInPlugin(app);
        host = ShowIme.Host.start();
        // Enabled as the plugin settings do it.
        PluginManager plugins = PluginManager.getInstance(app);
        plugins.scanPlugins();
        PluginInfo info = (PluginInfo) plugins.getPlugins().iterator().next();
        assertTrue(plugins.enablePlugin(info));
        StandInPlugin plugin = (StandInPlugin) PluginInfo.getExtra(info);

        plugin.offerCandidates("早上好", "晚安");
        ShadowLooper.idleMainLooper();
        assertEquals("0:早上好 1:晚安", host.candidates(8));
        host.step("pick:1");
        ShadowLooper.idleMainLooper();

        assertEquals("晚安", host.text());
        assertEquals("", host.candidates(8));
    }
}
