/*
 * Builds keys from theme INI sections on demand and caches them by section name. Each key is a
 * clone of one shared default key, then filled from its own section. The default key is built
 * once, in the constructor, from the Key section. release clears both the cache and the default,
 * and any getKey call after that throws.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.sohu.inputmethod.ui.KeyPool;
import com.sohu.inputmethod.ui.KeyPool$SuggestLevel;
import com.sohu.inputmethod.ui.ThemeUtils;

import java.util.HashMap;

/**
* 按键键值缓存
*/
public class KeyInfoCache {
    private HashMap cache;
    private KeyInfo defaultKey;

    public KeyInfoCache() {
        cache = new HashMap();
        defaultKey = createDefaultKey();
    }

    public void release() {
        cache.clear();
        cache = null;
        defaultKey = null;
    }

    private KeyInfo createKey(String section, KeyInfo baseKey) {
        KeyInfo key = (KeyInfo)baseKey.clone();
        KeyPool.applyKey(key, baseKey, section, KeyPool.getIniFile(), false);

        // Only keys whose variant is still 0 after applyKey go into the cache; any other key is
        // rebuilt and its section re-read on every getKey call.
        if (key.variant == 0) {
            cache.put(section, key);
        }

        return key;
    }
    
    public static KeyInfo getDefaultKey(KeyInfoCache cache){
        return cache.defaultKey;
    }

    private static KeyInfo createDefaultKey() {
        KeyInfo key = new KeyInfo();
        key.name = "Key";

        // With -1 here, isShiftState, isLocked and hasPopup all stay false on the default key,
        // because each of them tests for 0.
        key.shiftStateCode = -1;
        key.lockState = -1;
        key.popupState = -1;
        key.stateCount = -1;
        key.noPopup = false;
        key.stateIconNormal = ThemeUtils.getStatedImages(KeyPool.getIniFile(), "Key");
        key.popupIcon = ThemeUtils.getStatedImages(KeyPool.getIniFile(), "Key", "UNSUGGESTED_DA");
        if (key.popupIcon != null) {
            key.popupIcon.setState(DrawableStates.STATE_ENABLED);
        }

        if (key.suggestIcons == null)
         {
            // One slot fewer than the number of suggest levels, read from SUGGESTED_DA1 upward;
            // with four levels that gives three slots, SUGGESTED_DA1 to SUGGESTED_DA3.
            key.suggestIcons = new Drawable[KeyPool$SuggestLevel.values().length - 1];
        }

        for (int i = 0; i < key.suggestIcons.length; i++) {
            key.suggestIcons[i] = ThemeUtils.getStatedImages(KeyPool.getIniFile(), "Key", "SUGGESTED_DA" + (i + 1));
            if (key.suggestIcons[i] != null) {
                key.suggestIcons[i].setState(DrawableStates.STATE_ENABLED);
            } else {
                // All or nothing: a single missing level drops the whole array, so the result is
                // either complete or null.
                key.suggestIcons = null;
                break;
            }
        }

        String labelStyleKey =
            ThemeUtils.getText(KeyPool.getIniFile(), "Key", "FG_STYLE", "FGStyle");
        if (labelStyleKey != null) {
            key.fgStyle = KeyPool.getStyleBuffer().getLayout(labelStyleKey);
        }

        labelStyleKey =
            ThemeUtils.getText(KeyPool.getIniFile(), "Key", "POPUP_BG_STYLE", null);
        if (labelStyleKey != null) {
            key.popupBgStyle = KeyPool.getPopupManager().getPopup(labelStyleKey);
        }
        
        labelStyleKey =
            ThemeUtils.getText(KeyPool.getIniFile(), "Key", "POPUP_FG_STYLE", "FGStyle");
        if (labelStyleKey != null) {
            key.popupFgStyle = KeyPool.getStyleBuffer().getLayout(labelStyleKey);
        }
        return key;
    }

    public KeyInfo getKey(String section) {
        KeyInfo key = (KeyInfo)cache.get(section);

        if (key == null) {
            if (KeyPool.getIniFile().hasSection(section)) {
                key = createKey(section, defaultKey);
            } else {
                // A missing section is not cached, so each later request for it checks the INI
                // file again and again gets null.
                key = null;
            }
        }

        return key;
    }
}
