/*
 * Lists the plugins found by the plugin manager as preference rows and keeps the enabled plugin
 * ids in default shared preferences as one semicolon-joined string. onCreate sets up the layout,
 * row animation, manager, preferences and empty collections, and registers the activity as the
 * manager's operator listener. onStart loads the stored ids into the enabled set and then starts a
 * background thread running PluginLoadTask, and onPause writes the set back. The static accessors
 * give helper classes access to the handler, screen, manager and enabled set, and buildScreenFor
 * runs the plugin scan and builds a row for each plugin.
 */
package com.sohu.inputmethod.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.plugin.PluginManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import unnamed.PluginInfo;
import unnamed.PluginSettingsHandler;
import unnamed.PluginLoadTask;
import unnamed.PluginPreference;

public class PluginSettings extends PreferenceActivity implements
        PluginManager.PluginOperatorListener {

    /**
     * Bound to this activity and handed out through getHandler, so other classes can post work
     * back to it.
     */
    private Handler handler = new PluginSettingsHandler(this);

    /**
     * Plugin id strings; filled from preferences in each onStart and written back in each onPause.
     * Because it is a set, loading the same stored ids again keeps each id only once.
     */
    private HashSet enabledPlugins;
    /**
     * Maps each PluginInfo to its row; filled by buildPluginScreen and emptied in onDestroy.
     */
    private HashMap pluginPreferences;

    private PreferenceScreen preferenceScreen;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private PluginManager pluginManager;

    private static void trace(String log) {
    }

    public static Handler getHandler(PluginSettings settings) {
        return settings.handler;
    }

    private void syncState() {
    }

    public static PreferenceScreen getScreen(PluginSettings settings) {
        return settings.preferenceScreen;
    }

    public static PreferenceScreen setScreen(PluginSettings settings, PreferenceScreen screen) {
        settings.preferenceScreen = screen;
        return screen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.plugin_manager_list_view);
        setupListAnimation();

        pluginManager = PluginManager.getInstance(getApplicationContext());

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is kept for the activity's lifetime and reused for every commit in onPause.
        prefsEditor = prefs.edit();

        enabledPlugins = new HashSet();
        pluginPreferences = new HashMap();

        // From here on the manager reports changes through onPluginChanged.
        pluginManager.setOperatorListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pluginPreferences.clear();
    }

    public static PluginManager getPluginManager(PluginSettings settings) {
        return settings.pluginManager;
    }

    @Override
    public void onPause() {
        super.onPause();

        //update plugin enable state
        StringBuilder builder = new StringBuilder();
        // Joins the ids with a trailing separator that is cut off below. For example, {"a","b"}
        // builds "a;b;" and stores "a;b". The order follows HashSet iteration, not the order the
        // ids were enabled.
        Iterator iterator = enabledPlugins.iterator();

        while (iterator.hasNext()) {
            String pluginId = (String) iterator.next();
            builder.append(pluginId);
            builder.append(";");
        }

        if (builder.length() > 0) {
            prefsEditor.putString(
                    getString(R.string.pref_plugin_enabled),
                    builder.substring(0, builder.length() - 1));
            prefsEditor.commit();
        } else {
            // An empty set stores an empty string rather than removing the key.
            prefsEditor.putString(getString(R.string.pref_plugin_enabled), "");
            prefsEditor.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The thread is created here but started only after the enabled set is loaded and
        // syncState has run, so the task sees the stored ids.
        Thread setupTask = new Thread(new PluginLoadTask(this, null));

        String enabledPluginsList = prefs.getString(
                getString(R.string.pref_plugin_enabled), null);
        // Null means the key was never written. A stored empty string splits into one empty
        // element, and that empty string is added to the set.
        if (enabledPluginsList != null) {
            String[] enabledPluginsListArray = enabledPluginsList.split(";");
            for (String aEnabledPluginsListArray : enabledPluginsListArray) {
                enabledPlugins.add(aEnabledPluginsListArray);
            }
        }

        syncState();

        setupTask.start();
    }

    private PreferenceScreen buildPluginScreen() {
        // The returned count is only traced. The rows come from getPlugins below.
        int pluginNum = pluginManager.scanPlugins();
        trace("find plugin count = " + pluginNum);
        PreferenceScreen screen = getPreferenceManager()
                .createPreferenceScreen(this);

        Collection plugins = pluginManager.getPlugins();
        Iterator iterator = plugins.iterator();
        while (iterator.hasNext()) {
            PluginInfo pluginInfo = (PluginInfo) iterator.next();
            PluginPreference pluginPref = new PluginPreference(this, this, pluginInfo);
            screen.addPreference(pluginPref);
            // Rows are keyed by PluginInfo. onPluginChanged finds a row only when it is given a
            // key equal to one stored here.
            pluginPreferences.put(pluginInfo, pluginPref);
        }

        return screen;
    }

    public static PreferenceScreen buildScreenFor(PluginSettings settings) {
        return settings.buildPluginScreen();
    }

    @Override
    public void onPluginChanged(PluginInfo pluginInfo) {
        trace("on disable plugin : " + pluginInfo.pluginId);

        // The lookup depends on the equals and hashCode of PluginInfo. A plugin with no row is
        // ignored, and a matching row gets its action button reset to the enable label.
        PluginPreference pluginPref = (PluginPreference) pluginPreferences.get(pluginInfo);
        if (pluginPref != null)
            PluginPreference.getActionButton(pluginPref)
                    .setText(getString(R.string.btn_plugin_enable));
    }

    public static void log(String log) {
        trace(log);
    }

    public static void refreshState(PluginSettings settings) {
        // Runs syncState, whose body is empty.
        settings.syncState();
    }

    private void setupListAnimation() {
        AnimationSet set = new AnimationSet(true);

        // The true passed to AnimationSet makes the fade and the slide share one interpolator.
        Animation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(50L);
        set.addAnimation(animation);

        // Relative to itself, each row slides down from one of its own heights above into place
        // while fading in.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, -1F, Animation.RELATIVE_TO_SELF, 0.0F);
        animation.setDuration(100L);
        set.addAnimation(animation);

        // The set lasts as long as its longest child, 100 ms. A delay of 0.5 starts each row 50 ms
        // after the one before it.
        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.5F);
        // getListView needs the layout set above to contain the ListActivity list view, so
        // setContentView must run first.
        getListView().setLayoutAnimation(controller);
    }

    public static HashSet getEnabledPlugins(PluginSettings pluginSettings) {
        return pluginSettings.enabledPlugins;
    }
}
