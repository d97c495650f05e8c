/*
 * Builds KeyInfo key descriptions from an INI theme file and holds the shared caches for text
 * styles, label layouts, popups and keys in static fields set by the single instance's
 * constructor. Each create method follows one order: loadKey clones a base key and fills it from
 * its section, then geometry comes from the keyboard, grid or row, then background and popup
 * styles fall back to the keyboard's where the section names none. Foreground styles are applied
 * only to keys without an icon. Static helpers depend on getInstance having run, and release()
 * tears the caches down.
 */
package com.sohu.inputmethod.ui;

import android.text.TextUtils;

import com.sohu.inputmethod.engine.KeyCode;
import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.util.INIFile;

import unnamed.KeyboardMetrics;
import unnamed.KeyInfo;
import unnamed.KeyInfoCache;
import unnamed.KeyRowMetrics;
import unnamed.LabelLayout;
import unnamed.LabelLayoutCache;
import unnamed.StringSplitter;
import unnamed.TextStyle;

public class KeyPool {

	private static INIFile iniFile;

	private static KeyPool$TextStyleBuffer textStyleBuffer;

	private static LabelLayoutCache styleBuffer;

	private static PopupManager popupManager;

	private static KeyInfoCache keyFactory;

	private static UserThemeManager themeManager;

	public static float defaultRatio = 0.48f;

	/**
	 * Set by finalizeKey to the most recent key with code 32 (the space character) whose variant
	 * is not 2.
	 */
	private static KeyInfo spaceKey = null;

	private static KeyPool instance;

	/**
	 * The argument is used only on the first call; later calls return the existing pool even when
	 * given a different file.
	 */
	public static KeyPool getInstance(INIFile configFile) {
		if (instance == null) {
			instance = new KeyPool(configFile);
		}
		return instance;
	}

	public INIFile getConfigFile() {
		return iniFile;
	}

	public LabelLayout getKeyStyle(String resStyle) {
		return styleBuffer.getLayout(resStyle);
	}

	/**
	 * A section may name a text style under the given key; for example, textStyle "TEXT_STYLE"
	 * with value "BIG" returns the cached style of section BIG, while a missing entry returns
	 * defaultStyle.
	 */
	public static TextStyle getTextStyle(INIFile f, String theme,
			String textStyle, TextStyle defaultStyle) {
		TextStyle style;
		String buff = ThemeUtils.getText(f, theme, textStyle, null);
		if (buff != null) {
			style = textStyleBuffer.getTextStyle(buff);
		} else {
			style = defaultStyle;
		}
		return style;
	}

	public static LabelLayoutCache getStyleBuffer() {
		return styleBuffer;
	}

	public static PopupManager getPopupManager() {
		return popupManager;
	}

	public static INIFile getIniFile() {
		return iniFile;
	}

	private KeyPool(INIFile iniFile) {
		KeyPool.iniFile = iniFile;

		textStyleBuffer = new KeyPool$TextStyleBuffer();
		styleBuffer = new LabelLayoutCache();
		popupManager = PopupManager.getInstance(KeyPool.iniFile);

		keyFactory = new KeyInfoCache();
		themeManager = UserThemeManager.getInstance();
	}

	// creates a key
	public KeyInfo createKey(Keyboard panel, String keyCode, INIFile iniFile) {
		KeyInfo key_info = loadKey(iniFile, keyCode);
		applyKeyboardGeometry(key_info, panel, keyCode, iniFile);
		applyKeyboardBackground(key_info, panel, keyCode, iniFile);
		applyPopupBackground(key_info, panel, keyCode, iniFile);
		// A key with an icon keeps the foreground and popup-foreground styles from its own section
		// or base, and the keyboard's defaults are skipped.
		if (key_info.icon == null) {
			applyPopupForeground(key_info, panel, keyCode, iniFile);
			applyKeyForeground(key_info, panel, keyCode, iniFile);
		}
		return key_info;
	}

	public KeyInfo createGridKey(KeyboardMetrics km, int x, int y, String key,
			INIFile config) {
		Keyboard panel = km.getKeyboard();
		KeyInfo ki = loadKey(config, key);
		applyGridGeometry(ki, km, x, y, key, config);
		applyKeyboardBackground(ki, panel, key, config);
		applyPopupBackground(ki, panel, key, config);

		if (ki.icon == null) {
			applyPopupForeground(ki, panel, key, config);
			applyKeyForeground(ki, panel, key, config);
		}

		return ki;
	}

	public KeyInfo createRowKey(KeyRowMetrics km, int x, int y, String key,
			INIFile config) {
		Keyboard panel = km.getKeyboard();
		KeyInfo ki = loadKey(config, key);
		applyRowGeometry(ki, km, x, y, key, config);

		applyKeyboardBackground(ki, panel, key, config);
		applyPopupBackground(ki, panel, key, config);
		if (ki.icon == null) {
			applyPopupForeground(ki, panel, key, config);
			applyKeyForeground(ki, panel, key, config);
		}
		// A key is added to the row only once. The first Latin key stores its height and width in
		// keyTotal and keyCount for the row, and every Latin key's gap is replaced by
		// horizontalGapQwerty, overriding the H_GAP read above.
		if (!km.getKeys().contains(ki)) {
			km.getKeys().add(ki);
			if (KeyCode.isLatinCode(ki.code)) {
				ki.gap = km.horizontalGapQwerty;
				if (!km.loaded) {
					km.keyTotal = ki.height;
					km.keyCount = ki.width;
					km.loaded = true;
				}
			}
		}
		return ki;
	}

	/**
	 * Starts from the key cache's default key, which loadKeyStyle clones before any change, so the
	 * cached default stays unchanged.
	 */
	private static KeyInfo loadKey(INIFile f, String theme) {
		KeyInfo key_info = KeyInfoCache.getDefaultKey(keyFactory);
		return loadKeyStyle(f, theme, key_info, true);
	}

	// S_KEY names the key to start from; a section's own values are
	// applied to a copy of it
	private static KeyInfo loadKeyStyle(INIFile f, String theme, KeyInfo def,
			boolean notChild) {
		System.currentTimeMillis();
		// S_KEY defaults to the section's own name, so a section without it looks up the cached
		// key of the same name as its base.
		String keycode = ThemeUtils.getText(f, theme, "S_KEY", theme);
		boolean hasSection = f.hasSection(theme);
		KeyInfo base = keyFactory.getKey(keycode);
		// On this path the base, or def, is returned as is, with no copy and no parsing, so
		// callers must not modify the result.
		if (!notChild) {
			if (base != null) {
				def = base;
			}
		} else {
			if (base != null) {
				def = base;
			}
			// The clone keeps the cached base intact; only the copy receives the section's own
			// values.
			KeyInfo copy = (KeyInfo) def.clone();
			if (hasSection) {
				parseKey(copy, def, theme, f, notChild);
			}
			def = copy;
		}
		return def;
	}

	// X, Y, W and H are fractions of the keyboard size
	private static KeyInfo applyKeyboardGeometry(KeyInfo key_info,
			Keyboard panel, String theme, INIFile f) {
		key_info.keyboard = panel;
		int w = panel.getScreenWidth();
		int h = panel.getKeyboardHeight();
		key_info.x = ThemeUtils.getFraction(f, theme, "X", w, 0);
		key_info.y = ThemeUtils.getFraction(f, theme, "Y", h, 0);
		key_info.width = ThemeUtils.getFraction(f, theme, "W", w, 0);
		key_info.height = ThemeUtils.getFraction(f, theme, "H", h, 0);
		// Keys placed by absolute X/Y have no gap.
		key_info.gap = 0;
		return key_info;
	}

	private static KeyInfo applyKeyAttributes(KeyInfo ki, KeyInfo def,
			String theme, INIFile f) {
		// A plain key's long-press key is itself.
		ki.longPressKey = ki;
		// The INI key names differ from the fields they fill: MODIFIER sets repeatable, STICKY
		// sets toggleable, REPEATABLE sets sticky and PREVIEW sets noPopup. Theme files and code
		// must keep this same mapping.
		ki.repeatable = ThemeUtils.getBoolean(f, theme, "MODIFIER",
				def.repeatable);
		ki.toggleable = ThemeUtils.getBoolean(f, theme, "STICKY",
				def.toggleable);
		ki.sticky = ThemeUtils.getBoolean(f, theme, "REPEATABLE", def.sticky);
		ki.noPopup = ThemeUtils.getBoolean(f, theme, "PREVIEW", def.noPopup);
		ki.subHint = ThemeUtils.getText(f, theme, "KEYBOARD", def.subHint);
		// TEXT, CODE and CODES are read only when neither a sub hint nor a sub label is set, and
		// CODE and CODES only when TEXT is also absent.
		if (ki.subHint == null && ki.subLabel == null) {
			ki.subLabel = ThemeUtils.getText(f, theme, "TEXT", def.subLabel);
			if (ki.subLabel == null) {
				ki.code = ThemeUtils.getInteger(f, theme, "CODE", def.code);
				ki.codes = loadIntArray(f, theme, "CODES", def.codes);
			}
		}
		finalizeKey(ki);
		return ki;
	}

	public static KeyInfo applyKey(KeyInfo ki, KeyInfo def, String theme,
			INIFile f, boolean notChild) {
		return parseKey(ki, def, theme, f, notChild);
	}

	private static KeyInfo applyGridGeometry(KeyInfo key_info,
			KeyboardMetrics km, int gx, int gy, String theme, INIFile f) {
		Keyboard panel = km.getKeyboard();
		int w = panel.getScreenWidth();
		int h = panel.getKeyboardHeight();
		key_info.keyboard = panel;
		key_info.x = gx;
		key_info.y = gy;
		// Width, height and vertical gap fall back to the grid's defaults when the section omits
		// W, H or V_GAP.
		key_info.width = ThemeUtils.getFraction(f, theme, "W", w, km.width);
		key_info.height = ThemeUtils.getFraction(f, theme, "H", h, km.height);
		key_info.gap = ThemeUtils.getFraction(f, theme, "V_GAP", h,
				km.verticalGap);
		return key_info;
	}

	private static KeyInfo applyRowGeometry(KeyInfo ki, KeyRowMetrics km,
			int gx, int gy, String theme, INIFile f) {
		Keyboard panel = km.getKeyboard();
		int w = panel.getScreenWidth();
		int h = panel.getKeyboardHeight();
		ki.keyboard = panel;
		ki.x = gx;
		ki.y = gy;
		ki.width = ThemeUtils.getFraction(f, theme, "W", w, km.width);
		ki.height = ThemeUtils.getFraction(f, theme, "H", h, km.height);
		ki.gap = ThemeUtils.getFraction(f, theme, "H_GAP", w, km.horizontalGap);
		return ki;
	}

	/**
	 * When no code is set it is taken from the first entry of codes, else from the first character
	 * of hint; for example, hint "ab" with no codes gives code 97 and codes {97}.
	 */
	private static void finalizeKey(KeyInfo ki) {
		if (ki.code == 0) {
			if (ki.codes != null && ki.codes.length > 0) {
				ki.code = ki.codes[0];
			} else if (ki.hint != null && !TextUtils.isEmpty(ki.hint)) {
				ki.code = ki.hint.charAt(0);
			}
		}
		if (ki.codes == null) {
			ki.codes = new int[] { ki.code };
		}
		boolean isMirrored = false;
		// A key is mirrored only when it has more than one code and the theme version is 5.
		if (ki.codes.length > 1) {
			if (themeManager.getThemeVersion() == 5) {
				isMirrored = true;
			} else {
				isMirrored = false;
			}
		} else {
			isMirrored = false;
		}
		ki.mirrored = isMirrored;
		// When the layout shows a minor label and none is set, the label becomes the key's code as
		// a character.
		if (ki.fgStyle.minorLabelVisible && TextUtils.isEmpty(ki.label)) {
			ki.label = String.valueOf((char) ki.code);
		}
		if ((ki.code == 32) && ki.variant != 2) {
			spaceKey = ki;
		}
	}

	private static int[] loadIntArray(INIFile f, String theme, String key,
			int def[]) {
		// Falls back to def when the entry is missing, empty or has any token that isn't a number.
		String codes_string = ThemeUtils.getText(f, theme, key, null);
		int[] codes = parseIntCodes(codes_string);
		return codes != null ? codes : def;
	}

	private KeyInfo applyKeyboardBackground(KeyInfo key_info, Keyboard panel,
			String theme, INIFile f) {
		String keyImages = ThemeUtils.getText(f, theme, "BG_IMAGES", null);
		// The keyboard's key images are used only when the section has no BG_IMAGES; otherwise the
		// images read by applyKeyAppearance stay.
		if (keyImages == null && panel.getKeyImages() != null) {
			key_info.stateIconNormal = panel.getKeyImages();
		}
		return key_info;
	}

	private static KeyInfo applySwitchFlags(KeyInfo ki, KeyInfo def,
			String theme, INIFile f) {
		// Only keys of type 2 get switch flags and variant arrays, and an empty entry in a key
		// list stands for this key itself.
		if (ki.variant == 2) {
			KeyInfo keyset = ki;
			ki.longPressKey = loadKeyOr(f, theme, "L_KEY", keyset);
			ki.shiftStateCode = ThemeUtils.getInteger(f, theme, "S_FLAG",
					def.shiftStateCode);
			ki.lockState = ThemeUtils.getInteger(f, theme, "L_FLAG",
					def.lockState);
			ki.popupState = ThemeUtils.getInteger(f, theme, "T_FLAG",
					def.popupState);
			ki.stateCount = ThemeUtils.getInteger(f, theme, "F_FLAG",
					def.stateCount);
			ki.variants = loadKeyArray(f, theme, "S_KEYS", keyset);
			ki.mirrorVariants = loadKeyArray(f, theme, "L_KEYS", keyset);
			ki.popupVariants = loadKeyArray(f, theme, "T_KEYS", keyset);
			ki.extraVariants = loadKeyArray(f, theme, "F_KEYS", keyset);
			if (ki.isToggled()) {
				ki.currentIndex = -1;
				ki.setIndex(0);
			}
			if (ki.hasPopup()) {
				ki.popupIndex = -1;
				ki.setPopupIndex(0);
			}
		}

		return ki;
	}

	// fills a key from its section according to the key type
	private static KeyInfo parseKey(KeyInfo ki, KeyInfo def, String theme,
			INIFile f, boolean notChild) {
		// A NullPointerException during parsing, such as from a missing foreground style, is
		// printed, and the key is returned only partly filled.
		try {
			ki.name = theme;
			ki.variant = ThemeUtils
					.getInteger(f, theme, "TYPE", def.variant);

			applyKeyAppearance(ki, def, theme, f);
			// For type 2, switch data is loaded only when notChild is set. Every other type goes
			// through applyKeyAttributes, which also runs finalizeKey.
			switch (ki.variant) {
			case 2:
				if (notChild) {
					applySwitchFlags(ki, def, theme, f);
				}
				break;
			default:
				applyKeyAttributes(ki, def, theme, f);
				break;

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return ki;
	}

	private static KeyInfo applyKeyAppearance(KeyInfo key_info, KeyInfo def,
			String theme, INIFile f) {
		key_info.stateImages = ThemeUtils.getImages(f, theme, "ICONS",
				def.stateImages);
		key_info.secondaryStateImages = ThemeUtils.getImages(f, theme,
				"POPUP_ICONS", def.secondaryStateImages);

		// The first image of ICONS (or POPUP_ICONS) takes priority over a single ICON (or
		// POPUP_ICON).
		key_info.icon = (key_info.stateImages != null) ? key_info.stateImages[0]
				: ThemeUtils.getImage(f, theme, "ICON", def.icon);
		key_info.iconOff = (key_info.secondaryStateImages != null) ? key_info.secondaryStateImages[0]
				: ThemeUtils.getImage(f, theme, "POPUP_ICON", def.iconOff);
		key_info.iconAlt = ThemeUtils.getImage(f, theme, "ICON_DISABLED",
				def.iconAlt);

		String str = ThemeUtils.getText(f, theme, "FG_STYLE", null);
		if (str == null) {
			key_info.fgStyle = def.fgStyle;
		} else {
			key_info.fgStyle = styleBuffer.getLayout(str);
		}
		str = ThemeUtils.getText(f, theme, "POPUP_FG_STYLE", null);
		if (str != null) {
			key_info.popupFgStyle = styleBuffer.getLayout(str);
		} else {
			key_info.popupFgStyle = def.popupFgStyle;
		}
		// When LABEL is missing, TEXT is used both as the sub label and as the hint.
		key_info.hint = ThemeUtils.getText(f, theme, "LABEL", def.hint);
		if (key_info.hint == null) {
			key_info.subLabel = ThemeUtils.getText(f, theme, "TEXT",
					def.subLabel);
			if (key_info.subLabel != null) {
				key_info.hint = key_info.subLabel;
			}
		}
		// fgStyle must be non-null at this point; the minor, middle and lower labels are read only
		// when the layout shows them.
		if (key_info.fgStyle.minorLabelVisible) {
			key_info.label = ThemeUtils.getText(f, theme, "MINOR_LABEL",
					def.label);
		}
		if (key_info.fgStyle.labelMidVisible) {
			key_info.popupLabel = ThemeUtils.getText(f, theme, "LABEL_MID",
					def.popupLabel);
		}
		if (key_info.fgStyle.labelDownVisible) {
			key_info.popupHint = ThemeUtils.getText(f, theme, "LABEL_DOWN",
					def.popupHint);
		}
		key_info.stateIconNormal = ThemeUtils.getStatedImages(f, theme,
				def.stateIconNormal);
		key_info.popupIcon = def.popupIcon;
		key_info.suggestIcons = def.suggestIcons;
		str = ThemeUtils.getText(f, theme, "POPUP_BG_STYLE", null);
		if (str == null) {
			key_info.popupBgStyle = def.popupBgStyle;
		} else {
			key_info.popupBgStyle = popupManager.getPopup(str);
		}
		return key_info;
	}

	/**
	 * Integer.decode accepts decimal, 0x hex and leading-zero octal, so "97,0x41" gives {97, 65}.
	 * An empty string, or any token that isn't a number, returns null.
	 */
	private static int[] parseIntCodes(String codes_string) {
		int[] codes = null;
		if (TextUtils.isEmpty(codes_string) == false) {
			StringSplitter cs = new StringSplitter(codes_string, ',');
			codes = new int[cs.countFields()];
			int i = 0;
			while (cs.hasMore()) {
				int j = i++;
				try {	
					codes[j] = Integer.decode(cs.nextToken()).intValue();
				} catch (NumberFormatException e) {
					codes = null;
					break;
				}
			}
		}
		return codes;
	}

	/**
	 * Each name is looked up in the key cache, and an empty entry becomes key_subst; with no entry
	 * for the name the result is null.
	 */
	private static KeyInfo[] loadKeyArray(INIFile f, String theme,
			String name, KeyInfo key_subst) {
		String keys_string = ThemeUtils.getText(f, theme, name, null);
		KeyInfo[] keys = null;
		if (keys_string != null) {
			StringSplitter ks = new StringSplitter(keys_string, ',');
			keys = new KeyInfo[ks.countFields()];
			int i = 0;
			while (ks.hasMore()) {
				String s = ks.nextToken();
				int j = i++;
				String keycode = null;
				if (TextUtils.isEmpty(s)) {
					keys[j] = key_subst;
				} else {
					keycode = s;
					keys[j] = keyFactory.getKey(keycode);
				}
			}
		}
		return keys;
	}
	
	private static KeyInfo applyKeyForeground(KeyInfo key_info, Keyboard panel,
			String theme, INIFile f) {
		String str = ThemeUtils.getText(f, theme, "FG_STYLE", null);
		if (str == null && panel.getKeyFgStyle() != null) {
			key_info.fgStyle = panel.getKeyFgStyle();
		}
		return key_info;
	}

	private static KeyInfo applyPopupForeground(KeyInfo key_info,
			Keyboard panel, String theme, INIFile f) {
		String str = ThemeUtils.getText(f, theme, "POPUP_FG_STYLE", null);
		if (str == null && panel.getPopupFgStyle() != null) {
			key_info.popupFgStyle = panel.getPopupFgStyle();
		}
		return key_info;
	}

	private static KeyInfo loadKeyOr(INIFile f, String theme, String key,
			KeyInfo def) {
		// An empty or missing entry returns def instead of a cache lookup.
		String keycode = ThemeUtils.getText(f, theme, key, null);
		KeyInfo key_info;
		if (TextUtils.isEmpty(keycode) == false) {
			key_info = keyFactory.getKey(keycode);
		} else {
			key_info = def;
		}
		return key_info;
	}

	private static KeyInfo applyPopupBackground(KeyInfo key_info,
			Keyboard panel, String theme, INIFile f) {
		String str = ThemeUtils.getText(f, theme, "POPUP_BG_STYLE", null);
		if (str == null && panel.getPopupBgStyle() != null) {
			key_info.popupBgStyle = panel.getPopupBgStyle();
		}
		return key_info;
	}

	/**
	 * After release the static getters return null until getInstance builds a new pool, which also
	 * replaces every cache.
	 */
	public void release() {
		instance = null;
		popupManager.release();
		popupManager = null;
		textStyleBuffer.clear();
		textStyleBuffer = null;
		styleBuffer.release();
		styleBuffer = null;
		keyFactory.release();
		keyFactory = null;
		instance = null;
	}
}
