package unnamed;

import com.sohu.inputmethod.engine.IMEInterface;

/**
 * Class for keyboard type store.
 *
 */
class KeyboardTypeStore {
public boolean customMode;
public boolean guideShown;
public boolean landscapeMode;
    /**
     * portraitDefault and landscapeDefault hold the last selected keyboard.
     */
    int portraitDefault;
    int landscapeDefault;
    int landscapeChineseType;
    int landscapeRawTypeSecond;
    int portraitRawTypeSecond;
    int[] landscapeSettings;
    int portraitChineseType;
    int portraitRawType;
    int[] portraitSettings;
    int initialLandscapeDefault;
    int initialPortraitDefault;
    int landscapeRawType;
    final KeyboardTypeSettings owner;
    /**
     * Create a new keyboard store instance for keyboard type settings.
     *
     * @param keyboardTypeSettings this keyboard type settings that will use 
     * 	the keyboard type store.
     */
    KeyboardTypeStore(KeyboardTypeSettings keyboardTypeSettings) {
	this.owner = keyboardTypeSettings;
	// One slot per entry of IME_NAMES. Every index from getIMEIndexByType must stay below this
	// length.
	portraitSettings = new int[IMEInterface.IME_NAMES.length];
	landscapeSettings = new int[IMEInterface.IME_NAMES.length];
	// loadKeyboardSettings copies these into portraitDefault and landscapeDefault.
	initialPortraitDefault = 1;
	initialLandscapeDefault = 2;
    }

    /**
     * Get the keyboard type setting for the given IME index.
     *
     * @param imeIndex the given IME index. 
     *
     * @return the keyboard type setting for the given IME index.
     */
    final int getKeyboardTypeForIme(final int imeIndex) {
        return landscapeMode ? landscapeSettings[imeIndex]
                : portraitSettings[imeIndex];
    }

    /**
     * Apply preferred keyboard types to the per-IME settings.
     */
    final void applyPreferredTypes() {
        // Types 0, 1 and 2 take the parsed preference values. Types 4, 5 and 6 are fixed to 1 in
        // portrait and 2 in landscape.
        int i = IMEInterface.getIMEIndexByType(IMEInterface.IME_TYPE_PINYIN);
        portraitSettings[i] = portraitChineseType;
        landscapeSettings[i] = landscapeChineseType;
        i = IMEInterface.getIMEIndexByType(IMEInterface.IME_TYPE_RAW);
        portraitSettings[i] = portraitRawType;
        landscapeSettings[i] = landscapeRawType;
        i = IMEInterface.getIMEIndexByType(IMEInterface.IME_TYPE_ENGLISH);
        portraitSettings[i] = portraitRawTypeSecond;
        landscapeSettings[i] = landscapeRawTypeSecond;
        i = IMEInterface.getIMEIndexByType(IMEInterface.IME_TYPE_HANDWRITING);
        portraitSettings[i] = 1;
        landscapeSettings[i] = 2;
        i = IMEInterface.getIMEIndexByType(IMEInterface.IME_TYPE_HANDWRITING_FULLSCREEN);
        portraitSettings[i] = 1;
        landscapeSettings[i] = 2;
        i = IMEInterface.getIMEIndexByType(IMEInterface.IME_TYPE_VOICE);
        portraitSettings[i] = 1;
        landscapeSettings[i] = 2;
    }

    /**
     * Set the keyboard type for the given IME index.
     *
     * @param keyboardType keyboard type to be set.
     * @param imeIndex IME index for which the keyboard type to be set.
     */
    final void setKeyboardTypeForIme(final int keyboardType, final int imeIndex) {
        // IME types 0 and 1 share a value: setting either writes both slots. The orientation
        // default also becomes this keyboard type.
        if (owner.keyboardStore.landscapeMode) {
            if (imeIndex == IMEInterface.getIMEIndexByType(IMEInterface.IME_TYPE_RAW) || imeIndex == IMEInterface.getIMEIndexByType(IMEInterface.IME_TYPE_ENGLISH)) {
                owner.keyboardStore.landscapeSettings[IMEInterface.getIMEIndexByType(IMEInterface.IME_TYPE_RAW)] = keyboardType;
                owner.keyboardStore.landscapeSettings[IMEInterface.getIMEIndexByType(IMEInterface.IME_TYPE_ENGLISH)] = keyboardType;
            } else {
                owner.keyboardStore.landscapeSettings[imeIndex] = keyboardType;
            }
            owner.keyboardStore.landscapeDefault = keyboardType;
        } else {
            if (imeIndex == IMEInterface.getIMEIndexByType(IMEInterface.IME_TYPE_RAW) || imeIndex == IMEInterface.getIMEIndexByType(IMEInterface.IME_TYPE_ENGLISH)) {
                owner.keyboardStore.portraitSettings[IMEInterface.getIMEIndexByType(IMEInterface.IME_TYPE_RAW)] = keyboardType;
                owner.keyboardStore.portraitSettings[IMEInterface.getIMEIndexByType(IMEInterface.IME_TYPE_ENGLISH)] = keyboardType;
            } else {
                owner.keyboardStore.portraitSettings[imeIndex] = keyboardType;
            }
            owner.keyboardStore.portraitDefault = keyboardType;
        }
        // The arrays are persisted only after the guide was shown. The single type at the end is
        // always saved.
        if (guideShown) {
            owner.settingManager.saveTypes(portraitSettings, landscapeSettings);
        }
        int imeType = IMEInterface.getIMETypeByIndex(imeIndex);
        // Mirrors the choice into the preferred-type fields, so a later applyPreferredTypes keeps
        // it. Other IME types have no such field.
        switch (imeType) {
        case IMEInterface.IME_TYPE_RAW:
        case IMEInterface.IME_TYPE_ENGLISH:
            if (landscapeMode) {
                owner.keyboardStore.landscapeRawType = keyboardType;
                owner.keyboardStore.landscapeRawTypeSecond = keyboardType;
            } else {
                owner.keyboardStore.portraitRawType = keyboardType;
                owner.keyboardStore.portraitRawTypeSecond = keyboardType;
            }
            break;

        case IMEInterface.IME_TYPE_PINYIN:
            if (landscapeMode) {
                owner.keyboardStore.landscapeChineseType = keyboardType;
            } else {
                owner.keyboardStore.portraitChineseType = keyboardType;
            }
            break;
        }
        owner.settingManager.saveKeyboardType(landscapeMode, keyboardType, imeType);
    }
}
