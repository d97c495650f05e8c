/*
 * Holds the IME's per-input-method type choices and decides which keyboard layout each IME type
 * gets in portrait or landscape. The per-IME layout tables, mode flags and orientation defaults
 * live in a KeyboardTypeStore that this object creates and that points back to it. loadAllSettings
 * and saveAllSettings copy the IME type fields to and from the SettingManager, and
 * loadKeyboardSettings fills the store's tables. Static wrappers expose the private methods to
 * other classes.
 */
package unnamed;

import android.content.res.Configuration;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.guide.Guide;
import com.sohu.inputmethod.thememanager.UserThemeManager;

import java.util.Locale;

public class KeyboardTypeSettings {

	/**
	 * May be null, in which case the load and save methods do nothing; saveHandwritingType
	 * requires it to be non-null.
	 */
	SettingManager settingManager;
	/**
	 * The store's setKeyboardTypeForIme saves through settingManager, which it reaches by the back
	 * reference to this object.
	 */
	KeyboardTypeStore keyboardStore;
	private UserThemeManager themeManager;	
	public int inputType;
	public int imeType;
	/** The current mode ((keyboard << 16) | type) of the keyboard shown; inputType is the engine's. */
	public int keyboardType;
	/** The IME type whose input is being composed. */
	public int inputLog;
	/** The IME type the mode key returns to from digits and symbols. */
	public int inputLogIndex;
	/** 0 when the system language is English. */
	public int languageMode;
	/**
	 * Starts as pinyin, or as raw when the default locale's language is English, until
	 * loadAllSettings reads a stored value.
	 */
	public int savedImeType;
	public int savedKeyboardType;

	public int chineseImeType;
	public int englishImeType;
	public int hkbChineseImeType;
	public int skbChineseImeType;
	public int defaultPortraitType;
	public int defaultLandscapeType;
	public int handwritingImeType;
	public int contactSavedImeType;
	public int contactChineseImeType;

	public KeyboardTypeSettings(UserThemeManager userThemeManager, SettingManager manager) {
		inputType = 0;
		imeType = 0;
		savedImeType = IMEInterface.IME_TYPE_PINYIN;
		savedKeyboardType = 2;
		chineseImeType = IMEInterface.IME_TYPE_PINYIN;
		englishImeType = IMEInterface.IME_TYPE_RAW;
		hkbChineseImeType = IMEInterface.IME_TYPE_PINYIN;
		skbChineseImeType = IMEInterface.IME_TYPE_PINYIN;
		defaultPortraitType = 4;
		defaultLandscapeType = 5;
		handwritingImeType = IMEInterface.IME_TYPE_HANDWRITING;
		// Both contact types start at contact pinyin until loadAllSettings reads stored values.
		contactSavedImeType = IMEInterface.IME_TYPE_CONTACT_PY;
		contactChineseImeType = IMEInterface.IME_TYPE_CONTACT_PY;
		themeManager = userThemeManager;
		settingManager = manager;
		keyboardStore = new KeyboardTypeStore(this);
        
        /*
         * If it run in English lang, set saved ime type 
         * as English first. 
         */
		boolean isEnglishLanguage = "en".equalsIgnoreCase(Locale.getDefault().getLanguage());
		if (isEnglishLanguage) {
			savedImeType = IMEInterface.IME_TYPE_RAW;
		}
	}

	/**
	 * Uses the stored layout for the IME's index in the current orientation, but only when the
	 * guide flag is set and the value is nonzero; 0 is what an unset array entry holds. Otherwise
	 * it returns that orientation's last default. For example, in landscape with guideShown false,
	 * it returns landscapeDefault.
	 */
	private final int resolveKeyboardSetting(final int imeType) {
		final int imeIndex = IMEInterface.getIMEIndexByType(imeType);
		final int setting = keyboardStore.getKeyboardTypeForIme(imeIndex);
		if (keyboardStore.guideShown && setting != 0) {
			return setting;
		}

		if (keyboardStore.landscapeMode) {
			return keyboardStore.landscapeDefault;
		}

		return keyboardStore.portraitDefault;
	}

	/**
	 * Maps the requested layout through the theme: the keyboard and IME indexes pick a theme
	 * value, which is converted back into a keyboard type. If that type differs from the request,
	 * it overwrites the IME's entry in the current orientation's table, so later lookups return
	 * it. The theme's type is returned either way.
	 */
	private final int applyKeyboardType(final int keyboardType, final int imeType) {
		final int imeIndex = IMEInterface.getIMEIndexByType(imeType);
		final int keyboardTypeIdx = IMEInterface.getKeyboardIndexByType(keyboardType);
		final int currentThemeKeyType = themeManager.getThemeInt(keyboardTypeIdx, imeIndex);
		int currentKeyType = IMEInterface.getKeyboardTypeByIndex(currentThemeKeyType);

		if (keyboardType != currentKeyType) {
			if (keyboardStore.landscapeMode) {
				keyboardStore.landscapeSettings[imeIndex] = currentKeyType;
			} else {
				keyboardStore.portraitSettings[imeIndex] = currentKeyType;
			}			
		}

		return currentKeyType;
	}

	private void setCustomMode(final boolean customMode) {
		keyboardStore.customMode = customMode;
	}

	private boolean isCustomMode() {
		return keyboardStore.customMode;
	}

	private void setLandscapeMode(final boolean landscape) {
		keyboardStore.landscapeMode = landscape;
	}

	private boolean isLandscapeMode() {
		return keyboardStore.landscapeMode;
	}

	private boolean isGuideShown() {
		return keyboardStore.guideShown;
	}

	/**
	 * Always false, so isSuppressedOf never reports suppression.
	 */
	private boolean isSuppressed() {
		return false;
	}

	/**
	 * Each getInt falls back to the field's current value, so a missing preference keeps the
	 * constructor default.
	 */
	private final void loadAllSettings() {
		if (settingManager != null) {
			savedImeType = settingManager.getInt(R.string.pref_saved_ime_type, savedImeType);

			chineseImeType = settingManager.getInt(R.string.pref_cn_ime_type, chineseImeType);
			englishImeType = settingManager.getInt(R.string.pref_en_ime_type, englishImeType);
			hkbChineseImeType = settingManager.getInt(R.string.pref_hkb_cn_ime_type, hkbChineseImeType);
			skbChineseImeType = settingManager.getInt(R.string.pref_skb_cn_ime_type, skbChineseImeType);

			handwritingImeType = settingManager.getInt(R.string.pref_hw_ime_type, handwritingImeType);
			contactChineseImeType = settingManager.getInt(R.string.pref_contact_cn_ime_type, contactChineseImeType);
			contactSavedImeType = settingManager.getInt(R.string.pref_contact_saved_ime_type, contactSavedImeType);
		}
	}

	/**
	 * Writes the same eight keys that loadAllSettings reads.
	 */
	private final void saveAllSettings() {
		if (settingManager != null) {
			settingManager.putInt(R.string.pref_saved_ime_type, savedImeType);

			settingManager.putInt(R.string.pref_cn_ime_type, chineseImeType);
			settingManager.putInt(R.string.pref_en_ime_type, englishImeType);
			settingManager.putInt(R.string.pref_hkb_cn_ime_type, hkbChineseImeType);
			settingManager.putInt(R.string.pref_skb_cn_ime_type, skbChineseImeType);

			settingManager.putInt(R.string.pref_hw_ime_type, handwritingImeType);
			settingManager.putInt(R.string.pref_contact_saved_ime_type, contactSavedImeType);
			settingManager.putInt(R.string.pref_contact_cn_ime_type, contactChineseImeType);
		}
	}

	private final void saveHandwritingType() {
		settingManager.putInt(R.string.pref_hw_ime_type, handwritingImeType);
	}

	private void logMessage(String msg) {
	}

	/**
	 * Sets the guide flag and parses the layout preferences, whose defaults are strings. It loads
	 * both per-IME tables from the manager, and applyPreferredTypes then overwrites the pinyin,
	 * raw, English, handwriting, fullscreen handwriting and voice entries. Both orientation
	 * defaults are reset to the store's initial values.
	 */
	public void loadKeyboardSettings() {
		if (settingManager != null) {
			setGuideShown(true);

			// A stored value that is not an integer makes parseInt throw NumberFormatException.
			final int portaitChineseSetting = Integer.parseInt(settingManager.getString(R.string.pref_keyboard_portrait_chinese, 
					"1"));
			final int landscapeChineseSetting = Integer.parseInt(settingManager.getString(R.string.pref_keyboard_landscape_chinese, 
					"2"));

			final int portaitEnglishSetting = Integer.parseInt(settingManager.getString(R.string.pref_keyboard_portrait_raw, 
					"2"));
			final int landscapeEnglishSetting = Integer.parseInt(settingManager.getString(R.string.pref_keyboard_landscape_raw, 
					"2"));

			final int portaitEnglishAdditionSetting = Integer.parseInt(settingManager.getString(R.string.pref_keyboard_portrait_raw, 
					"2"));
			final int landscapeEnglishAdditionSetting = Integer.parseInt(settingManager.getString(R.string.pref_keyboard_landscape_raw, 
					"2"));

			settingManager.loadTypes(keyboardStore.portraitSettings, keyboardStore.landscapeSettings);
			keyboardStore.portraitChineseType = portaitChineseSetting;
			keyboardStore.landscapeChineseType = landscapeChineseSetting;
			keyboardStore.portraitRawType = portaitEnglishSetting;
			keyboardStore.landscapeRawType = landscapeEnglishSetting;
			keyboardStore.portraitRawTypeSecond = portaitEnglishAdditionSetting;
			keyboardStore.landscapeRawTypeSecond = landscapeEnglishAdditionSetting;

			keyboardStore.applyPreferredTypes();
			keyboardStore.portraitDefault = keyboardStore.initialPortraitDefault;
			keyboardStore.landscapeDefault = keyboardStore.initialLandscapeDefault;
			logMessage("setting portrait mKeyboardPortaitChineseSetting = " + keyboardStore.portraitSettings[chineseImeType]
					+ " mKeyboardPortaitEnglishSetting = " + keyboardStore.portraitSettings[englishImeType]);
		}
	}

	/**
	 * While Guide.isRunning is true, the flag is forced false whatever is passed. Lookups then use
	 * the orientation defaults, and setKeyboardTypeForIme skips saving the tables.
	 */
	public void setGuideShown(boolean shown) {
		if (Guide.isRunning) {
			keyboardStore.guideShown = false;
		} else {
			keyboardStore.guideShown = shown;
		}
	}

	/**
	 * The store records the layout for the current orientation, updates that orientation's default
	 * and saves it. Raw and English share their entries, so storing for either one sets both.
	 */
	private final void storeImeSetting(final int keyboardType, final int imeType) {
		final int imeIndex = IMEInterface.getIMEIndexByType(imeType);
		keyboardStore.setKeyboardTypeForIme(keyboardType, imeIndex);
	}

	/**
	 * Acts only while the guide flag is unset and the two arguments differ; it then records the
	 * second argument as the current orientation's default.
	 */
	private final void storeKeyboardSetting(final int keyboardType, final int imeType) {
		if (!keyboardStore.guideShown && keyboardType != imeType) {
			if (keyboardStore.landscapeMode) {
				keyboardStore.landscapeDefault = imeType;
			} else {
				keyboardStore.portraitDefault = imeType;
			}
		}
	}

	/**
	 * In custom mode the device configuration decides: a 12-key keyboard gives 1 and anything else
	 * gives 2. Otherwise the stored per-IME setting decides.
	 */
	private int resolveKeyboardType(final Configuration config, final int imeType) {
		if (keyboardStore.customMode) {
			final boolean twelveKey = config.keyboard == Configuration.KEYBOARD_12KEY;
			return twelveKey ? 1 : 2;
		}
		return resolveKeyboardSetting(imeType);
	}
	/**
	 * These static wrappers take the instance as their first argument and call the matching
	 * private method.
	 */
	public static boolean isSuppressedOf(KeyboardTypeSettings keyboardTypeSettings) {
		return keyboardTypeSettings.isSuppressed();
	}
	public static boolean isCustomModeOf(KeyboardTypeSettings keyboardTypeSettings) {
		return keyboardTypeSettings.isCustomMode();
	}
	public static boolean isLandscapeModeOf(
			KeyboardTypeSettings keyboardTypeSettings) {
		return keyboardTypeSettings.isLandscapeMode();
	}
	public static boolean isGuideShownOf(KeyboardTypeSettings keyboardTypeSettings) {
		return keyboardTypeSettings.isGuideShown();
	}
	public static int getKeyboardType(KeyboardTypeSettings keyboardTypeSettings,final Configuration config, final int imeType) {
		return keyboardTypeSettings.resolveKeyboardType(config, imeType);
	}
	public static void saveHandwritingTypeOf(KeyboardTypeSettings keyboardTypeSettings) {
		keyboardTypeSettings.saveHandwritingType();
	}
	public static void loadAllSettingsOf(KeyboardTypeSettings keyboardTypeSettings) {
		keyboardTypeSettings.loadAllSettings();
	}
	public static void saveAllSettingsOf(KeyboardTypeSettings keyboardTypeSettings) {
		keyboardTypeSettings.saveAllSettings();
	}
	public static void setCustomModeOf(KeyboardTypeSettings k, boolean b) {
		k.setCustomMode(b);
	}
	public static void setLandscapeModeOf(KeyboardTypeSettings k, boolean b) {
		k.setLandscapeMode(b);
	}
	public static int getKeyboardSetting(KeyboardTypeSettings keyboardTypeSettings,int ime) {
		return keyboardTypeSettings.resolveKeyboardSetting(ime);
	}
	public static void storeKeyboardSettingOf(KeyboardTypeSettings keyboardTypeSettings,
			int index, int imeType) {
		keyboardTypeSettings.storeKeyboardSetting(index, imeType);
	}
	public static void storeImeSettingOf(KeyboardTypeSettings keyboardTypeSettings,int type, int mImeType) {
		keyboardTypeSettings.storeImeSetting(type, mImeType);
	}
	public static int applyKeyboardTypeOf(KeyboardTypeSettings keyboardTypeSettings, int type, int mImeType) {
		return keyboardTypeSettings.applyKeyboardType(type, mImeType);
	}
}
