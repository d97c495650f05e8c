/*
 * Reads float and string values from the platform's secure settings and falls back to the caller's
 * default when a value is missing.
 */
package com.sohu.inputmethod.voice;

import android.content.ContentResolver;

/**
 * Wraps API calls to the provider Settings.
 */
public class SettingsUtil {
    public static float getSettingsFloat(ContentResolver resolver,
            String key, float def) {
        return android.provider.Settings.Secure.getFloat(resolver, key, def);
    }

    public static String getSettingsString(ContentResolver resolver,
            String key, String def) {
        // getString yields null for an absent key, so the default is substituted here.
        String ret = android.provider.Settings.Secure.getString(resolver, key);
        return ret == null ? def : ret;
    }
}
