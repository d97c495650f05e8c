package com.evrovan.inputmethod.plugin.standin;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Stand-in plugin (test environment only): a plain class with the methods the input method's
 * PluginManager calls by reflection on a plugin's service class. The tests register it with
 * Robolectric's package manager as the service of a package answering
 * com.evrovan.inputmethod.plugin.action, with the sogou.plugin.info.* meta-data. It offers one
 * plugin type, TYPE, named by the word WORD that the keyboard's plug-in bar offers, and records what
 * it was asked to do.
 */
public class StandInPlugin {
    public static final String TYPE = "StandInType";
    public static final String WORD = "早上好";

    private Context packageContext;
    private final HashMap services = new HashMap();
    private boolean started;
    private int settingsStarted;

    public void attachPackageContext(Context context) {
        packageContext = context;
    }

    public boolean onPluginInstall() {
        return true;
    }

    public void onPluginUninstall() {
    }

    public HashSet getSupportTypeNames() {
        HashSet types = new HashSet();
        types.add(TYPE);
        return types;
    }

    /** The type's name, path and version under the keys 6, 7 and 8, as PluginManager reads them. */
    public HashMap getTypeInfoByName(String type) {
        HashMap info = new HashMap();
        info.put(6, WORD);
        info.put(7, "");
        info.put(8, "1.0");
        return info;
    }

    public void setSogouService(String name, Object service) {
        services.put(name, service);
    }

    public boolean onPluginStart(ArrayList serviceNames) {
        started = services.keySet().containsAll(serviceNames);
        return started;
    }

    public boolean onPluginStop() {
        started = false;
        return true;
    }

    public Object getInterfaceInstanceByTypeTag(String type) {
        return TYPE.equals(type) ? this : null;
    }

    public void onStartSettings() {
        settingsStarted++;
    }

    public int getSettingsStarted() {
        return settingsStarted;
    }

    public boolean isStarted() {
        return started;
    }
}
