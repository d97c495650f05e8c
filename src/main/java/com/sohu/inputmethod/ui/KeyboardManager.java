/*
 * Keeps one shared manager that loads, caches and hands out theme-driven keyboards and
 * candidate-view styles. getInstance stores the context and theme manager in static fields, so it
 * must run before any static getter that reads a config file. Keyboards are cached by an
 * orientation-prefixed name, and candidate styles by an index into the fifteen view names. The
 * managers built from cands.ini and the shared key pool built from template.ini are created lazily
 * on first request. reset drops every cache and releases those objects so the next request
 * rebuilds them from the current theme, and notifyChanged tells registered observers.
 */
package com.sohu.inputmethod.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.util.INIFile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import unnamed.ComposingViewStyle;
import unnamed.CandidatesLoader;
import unnamed.FunctionIcons;
import unnamed.KeyButtonTheme;
import unnamed.KeyStyle;
import unnamed.KeyStyleOptions;
import unnamed.KeyboardLoader;

public final class KeyboardManager extends Observable {

	/**
	 * Five-level adjustment tables indexed by a user setting; in sizeRatios, widthRatios and
	 * textSizeRatios the zero entry sits at index 1, while fineRatios and gapRatios have it at
	 * index 2.
	 */
	public static final double[] sizeRatios = new double[] { -0.05, 0, 0.05, 0.1, 0.15 };
	public static final double[] fineRatios = new double[] { -0.01, -0.005, 0, 0.005, 0.01 };
	public static final double[] gapRatios = new double[] { -0.05, -0.025, 0, 0.015, 0.03 };
    private static final double[] widthRatios = new double[] { -0.1, 0, 0.1, 0.2, 0.3 };
    private static final double[] textSizeRatios = new double[] { -0.0125, 0, 0.0125, 0.025, 0.0375 };
    
    /**
     * A position in this table matches the slot in wordCache, giving fifteen slots, 0 to 14; the
     * trailing numbers count from 1, and CandidateWordView appears at both the second and sixth
     * positions.
     */
    private static final String[] candidateViewNames = new String[] {
        "CandidateCodeView",
        "CandidateWordView",
        "CandidateGridView",
        "CandidateTabView",
        "CandidatePluginView",      // 5
        "CandidateWordView",        // 6
        "CandidateIMEFunctionView",
        "CandidateView",
        "CandidateGridViewContainer",
        "FloatFunctionButtonContainer",     // 10
        "VoiceInputView",
        "PopupVoiceResults",
        "CandidateViewLand",        // 13
        "CandidateViewDefault",
        "MultimediaInputView"       // 15
    };
    
    private static final int candidateViewCount = candidateViewNames.length;
	
    private static UserThemeManager themeManager;
    KeyButtonTheme candidateManager;
    FunctionIcons candidateLoader;
    ComposingViewStyle candidateStyleManager;
    
    /**
     * Private so only getInstance creates it; it also sets the static themeManager and appContext
     * that the static getters read.
     */
    private KeyboardManager(Context ctx) {
        appContext = ctx;
        keyboardLoader = new KeyboardLoader(this, null);
        wordLoader = new CandidatesLoader(this, null);
        themeManager = UserThemeManager.getInstance();
        keyboardCache = new HashMap<CharSequence, Keyboard>();
        wordCache = new KeyStyle[candidateViewCount];
    }


    private KeyboardView keyboardView;
    private Keyboard currentKeyboard;
    private KeyboardLoader keyboardLoader;
    private CandidatesLoader wordLoader;
    private Map<CharSequence, Keyboard> keyboardCache;
    
    private KeyStyle[] wordCache;
    private static KeyPool keyPool;
    private static Context appContext;
    private static KeyboardManager instance;

    /**
     * Only the first call's context is kept; contexts passed later are ignored while the instance
     * lives.
     */
    public static KeyboardManager getInstance(Context context) {
        if (instance == null) {
            instance = new KeyboardManager(context);
        }
        return instance;
    }
     
    
    /**
     * On a miss, a successful load is cached and becomes current; if the load fails nothing is
     * cached and the previously current keyboard, possibly null, is returned.
     */
    private Keyboard loadKeyboard(CharSequence name) {
        CharSequence normalizedName = name;
        Keyboard keyboard = keyboardCache.get(normalizedName);
        if (keyboard != null) {
        	currentKeyboard = keyboard;
        } else {
            keyboardLoader.setKeyboardName(normalizedName);
            if (keyboardLoader.load()) {
            	keyboardCache.put(normalizedName, keyboardLoader.getKeyboard());
                currentKeyboard = keyboardLoader.getKeyboard();
            }
            keyboard = currentKeyboard;
        }
        return keyboard;
    }
    
    private static void trace(String text) {
    }

    /**
     * Cache keys differ per orientation: qwerty becomes land/qwerty in landscape and port/qwerty
     * otherwise, so both layouts can be cached at once.
     */
    private static final CharSequence prefixByOrientation(CharSequence name) {
        String prefix;
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            prefix = "land/";
        } else {
            prefix = "port/";
        }
        return prefix + name;
    }

    public static UserThemeManager getThemeManager() {
    	return themeManager;
    }
    
	public static Context getAppContext() {
		return appContext;
	}
	
	public static double[] getWidthRatios() {
		return widthRatios;
	}
	
    public static Context getContext() {
    	return appContext != null ? appContext : null;
    }
    
    public static KeyPool getKeyPool() {
        return loadKeyPool();
    }
    
    public static double[] getTextSizeRatios() {
    	return textSizeRatios;
    }
    
    public static String[] getCandidateViewNames() {
        return candidateViewNames;
    }
    
    /**
     * A missing template.ini returns null without storing anything, so every later call reads the
     * file again; once built, the pool stays until reset releases it.
     */
    private static KeyPool loadKeyPool() {
        if (keyPool == null) {
            INIFile templateFile = themeManager
                    .getConfigFile("template.ini");
            if (templateFile == null) {
                return null;
            }
            
            keyPool = KeyPool.getInstance(templateFile);
        }
        return keyPool;
    }
    
    private void onReset() {
    }

    /**
     * Returns null while cands.ini is absent; the pool handed over may itself be null when
     * template.ini is missing.
     */
    public KeyButtonTheme getCandidateManager() {
        if (candidateManager == null) {
            INIFile cands = themeManager.getConfigFile("cands.ini");
            if (cands != null) {
                candidateManager = 
                    new KeyButtonTheme(cands, loadKeyPool());
            }
        }
        return candidateManager;
    }
    
    /**
     * number must lie in 0 to 14, the range of candidateViewNames; a failed load leaves the slot
     * empty and returns null, so the next call retries.
     */
    public KeyStyle getCandidateWord(int number) {
        KeyStyle word = wordCache[number];
        if (word == null) {
            wordLoader.setSizeLevel(number);
            if (wordLoader.load()) {
                wordCache[number] = wordLoader.getCandidateView();
                word = wordLoader.getCandidateView();
            }
        }
        return word;
    }
    
    public void setKeyboardView(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }

    public void registerObserver(Observer observer) {
        super.addObserver(observer);
    }
    
    /**
     * The key pool is static and shared, so releasing it here makes the next loadKeyPool call
     * rebuild it from the current template.ini; the managers are nulled so they are rebuilt
     * against that new pool.
     */
    public void reset(boolean layoutChanged) {
        for (Keyboard keyboard : keyboardCache.values()) {
        }
        keyboardCache.clear();
        
        Arrays.fill(wordCache, null);
        candidateStyleManager = null;
        
        if (candidateManager != null) {
            candidateManager.release();
            candidateManager = null;
        }
        
        if (candidateLoader != null) {
            candidateLoader.release();
            candidateLoader = null;
        }
        
        if (keyPool != null) {
            keyPool.release();
            keyPool = null;
        }
        
        if (layoutChanged) {
            ThemeUtils.clear();
        }
        onReset();
        trace(" End invoke the KeyboardManager reset ");
    }

    
    /**
     * Returns false only when there is no view or the name is null or empty; otherwise it returns
     * true even when loadKeyboard yields null, which is then passed to the view.
     */
    public boolean showKeyboard(CharSequence name, int flags) {
        if (keyboardView == null || TextUtils.isEmpty(name)) {
            return false;
        }
        keyboardView.setKeyboard(loadKeyboard(prefixByOrientation(name)), flags);
        return true;
    }
    
    public FunctionIcons getCandidateLoader() {
        if (candidateLoader == null) {
            INIFile candidateFile = themeManager
                    .getConfigFile("cands.ini");
            if (candidateFile == null) {
                return null;
            }
            
            candidateLoader = new FunctionIcons(candidateFile, loadKeyPool());
        }

        return candidateLoader;
    }
    
    public ComposingViewStyle getCandidateStyleManager() {
        if (candidateStyleManager == null) {
            INIFile candidateFile = themeManager
                    .getConfigFile("cands.ini");
            if (candidateFile == null) {
                return null;
            }
            
            KeyStyleOptions options = new KeyStyleOptions();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            // The stored level defaults to 1 and must stay within 0 to 4; level 1 gives
            // styleVariant 0, and level 3 gives 0.025 times fractionBase truncated to an int.
            int textSizeLevel = preferences.getInt(appContext.getString(R.string.pref_text_size), 1);
            options.styleVariant = (int)(Environment.fractionBase * textSizeRatios[textSizeLevel]);
            // ComposingViewStyle reads its text styles through the pool, which reset may have
            // released.
            loadKeyPool();
            candidateStyleManager = new ComposingViewStyle(candidateFile, options); 
        }
       
        return candidateStyleManager;
    }
    
    public void notifyChanged() {
        // setChanged must come first, because Observable skips notification while its changed flag
        // is unset.
        setChanged();
        notifyObservers();
    }
}
