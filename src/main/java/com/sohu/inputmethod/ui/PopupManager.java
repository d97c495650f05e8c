/*
 * Builds popup background styles from one INI file and caches one style per section name. A
 * default style is made once from fixed fractions of Environment.fractionBase plus the PopupBG
 * image. getPopup clones that default, labels the clone with the section, and overlays any keys
 * the section defines. The singleton keeps the first file it is given until release clears it.
 */
package com.sohu.inputmethod.ui;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.util.INIFile;

import java.util.HashMap;
import java.util.Map;

import unnamed.BackgroundStyle;

public class PopupManager {
    private static PopupManager instance;
    private Map popupCache;
    private INIFile file;
    private BackgroundStyle defaultPopup;
     
    /**
     * Each field takes its key's value from the section, or else the default's value. Two fields
     * differ: bounds falls back to EMPTY_RECT, and icon falls back to the default image only when
     * the section has no BG_IMAGE.
     */
    private BackgroundStyle applyStyle(BackgroundStyle output, BackgroundStyle defaults,
            String section, INIFile ini) {
        output.iconIndex = ThemeUtils.getFraction(ini, section,
                "OFFSET", Environment.fractionBase, defaults.iconIndex);
        output.bounds = ThemeUtils.getPaddings(ini, section,
                "PADDINGS", Environment.fractionBase, ThemeUtils.EMPTY_RECT);
        output.paddingLeft = ThemeUtils.getFraction(ini, section,
                "MIN_HEIGHT", Environment.fractionBase, defaults.paddingLeft);
        output.paddingTop = ThemeUtils.getFraction(ini, section,
                "MIN_WIDTH", Environment.fractionBase, defaults.paddingTop);
        output.paddingRight = ThemeUtils.getInteger(ini, section,
                "ALPHA", defaults.paddingRight);
        output.paddingBottom = ThemeUtils.getInteger(ini, section,
                "DELAY_BEFORE_SHOW", defaults.paddingBottom);
        output.flags = ThemeUtils.getInteger(ini, section,
                "DELAY_BEFORE_HIDE", defaults.flags);
        
        output.icon = ThemeUtils.getStatedImages(ini, section,
                "BG_IMAGE");
        if (output.icon == null &&
                defaults != null) {
            output.icon = defaults.icon;
        }
        
        return output;
    }
    
    /**
     * OFFSET defaults to -0.2 of fractionBase and both minimum sizes to 0.25 of it, ALPHA defaults
     * to -1, and the two delays are char literals, 70 for show and 60 for hide.
     */
    private BackgroundStyle createDefaultPopup() {
        BackgroundStyle popup = new BackgroundStyle();
        popup.iconIndex = (int) (Environment.fractionBase * -0.2f);
        popup.bounds = ThemeUtils.EMPTY_RECT;
        popup.paddingLeft = (int) (Environment.fractionBase * 0.25f);
        popup.paddingTop = (int) (Environment.fractionBase * 0.25f);
        popup.paddingRight = -1;
        popup.paddingBottom = 'F';
        popup.flags = '<';
        popup.icon = ThemeUtils.getStatedImages(file, "PopupBG", "BG_IMAGE");
        
        return popup;
    }
    
    private PopupManager(INIFile popupFile) {
        file = popupFile;
        popupCache = new HashMap();
        defaultPopup = createDefaultPopup();
    }
    
    public static PopupManager getInstance(INIFile popupFile) {
        if (instance == null) {
            instance = new PopupManager(popupFile);
        }
        return instance;
    }
    
    /**
     * Cloning leaves the shared default untouched, since applyStyle writes into the copy; later
     * calls for the same section return the same cached object.
     */
    public BackgroundStyle getPopup(String section) {
        BackgroundStyle popup = (BackgroundStyle) popupCache.get(section);
        
        if (popup == null) {
            BackgroundStyle defaultStyle = defaultPopup; 
            
            BackgroundStyle style = (BackgroundStyle) defaultStyle.clone();
            style.label = section;
            
            popup = applyStyle(style, defaultStyle, section, file);
            popupCache.put(section, popup);    
        }
        
        return popup;
    }
    
    /**
     * Clears only the static reference; the next getInstance builds a new manager, cache and
     * default from the file it is then given.
     */
    public void release() {
        instance = null;
    }
}
