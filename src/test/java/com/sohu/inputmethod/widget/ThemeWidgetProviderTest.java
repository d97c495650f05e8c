/*
 * Robolectric test of the theme widget. It starts a StandInServer on a free loopback port and
 * passes its address as a system property under InternetConnection's key. It then clears the app's
 * singletons through reflection, creates the SogouIME service and binds widget id 7 to
 * ThemeWidgetProvider. After sending an update broadcast, it pumps the main looper and hands the
 * provider back its own broadcasts until the widget shows titles. Finally it checks the titles, an
 * image and the saved picture file.
 */
package com.sohu.inputmethod.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.internet.InternetConnection;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.server.StandInServer;

/**
 * The home-screen widget of recommended themes, fed by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeWidgetProviderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private Context context;
    private ServiceController<SogouIME> ime;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, and the store folder lies under the temporary folder, which
        // the rule deletes after the test.
        server = StandInServer.start(0, new File("stubs/server/data"), tmp.newFolder("store"));
        System.setProperty(InternetConnection.BASE_URL_KEY, server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        // a new process: no paths, engine nor theme left from an earlier test
        IMEInterface.releaseInstance();
        // Sets each class's private static instance field to null through reflection, so the next
        // call creates it anew. A renamed field or class makes setUp throw, and the test fails
        // there.
        for (String[] single : new String[][] {{"com.evrovan.inputmethod.mi.Environment", "instance"},
                {"com.sohu.inputmethod.ui.KeyboardManager", "instance"},
                {"com.sohu.inputmethod.thememanager.UserThemeManager", "instance"}}) {
            Field instance = Class.forName(single[0]).getDeclaredField(single[1]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Environment is set up again only after its instance was cleared above.
        Environment.initInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(InternetConnection.BASE_URL_KEY);
        // ime stays null when the test failed before the service was created.
        if (ime != null) {
            ime.destroy();
        }
        IMEInterface.releaseInstance();
    }

    /**
     * Delivers what the provider broadcasts to itself, as the system does, until its view shows
     * themes.
     */
    private void deliverUntilShown(AppWidgetManager manager, int id) throws InterruptedException {
        // Counts the broadcasts already handled, because getBroadcastIntents returns every intent
        // sent so far; this way each intent is delivered once.
        int delivered = 0;
        // At most 500 rounds with a 20 ms sleep each, roughly ten seconds. After that it returns
        // without failing, and the assertions in the test then fail.
        for (int i = 0; i < 500; i++) {
            // Runs the tasks queued on the main looper before broadcasts are collected.
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            for (; delivered < sent.size(); delivered++) {
                Intent intent = sent.get(delivered);
                // Only intents addressed explicitly to this provider's class are delivered; all
                // others are skipped.
                if (intent.getComponent() != null
                        && intent.getComponent().getClassName().equals(ThemeWidgetProvider.class.getName())) {
                    new ThemeWidgetProvider().onReceive(context, intent);
                }
            }
            View view = shadowOf(manager).getViewFor(id);
            // Stops once the first top-row title has text.
            if (view != null && ((TextView) view.findViewById(R.id.high_left_tip1)).getText().length() > 0) {
                return;
            }
            // Gives work on other threads time to go ahead between rounds.
            Thread.sleep(20);
        }
    }

    @Test
    public void showsTheRecommendedThemesOfTheFeed() throws Exception {
        ime = Robolectric.buildService(SogouIME.class).create(); // the input method runs
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Binds id 7 to the provider, so the shadow manager keeps the view the provider sets for
        // it.
        shadowOf(manager).bindAppWidgetId(7, new ComponentName(context, ThemeWidgetProvider.class));

        // The update broadcast is handed straight to a new provider rather than sent through the
        // system.
        new ThemeWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {7}));
        deliverUntilShown(manager, 7);

        View widget = shadowOf(manager).getViewFor(7);
        assertNotNull(widget);
        // the first row shows the feed's three themes (each refresh rotates them by one)
        Set<String> titles = new HashSet<String>();
        // The titles are compared as a set, because the order of the three themes changes with
        // each refresh.
        for (int tip : new int[] {R.id.high_left_tip1, R.id.high_middle_tip1, R.id.high_right_tip1}) {
            titles.add(((TextView) widget.findViewById(tip)).getText().toString());
        }
        assertEquals(new HashSet<String>(Arrays.asList("Spring", "Ocean", "Sunset")), titles);
        assertTrue(((ImageView) widget.findViewById(R.id.high_image11)).getDrawable() instanceof BitmapDrawable);
        // The picture must also be saved as a file under Environment.themeWidgetDirPath.
        assertTrue(new File(Environment.themeWidgetDirPath, "spring.png").exists());
    }
}
