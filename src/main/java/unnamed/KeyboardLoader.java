/*
 * Builds a Keyboard from the theme config file named by setKeyboardName, sized from stored user
 * preferences. load reads the keyboard height and popup gap levels, both defaulting to 1. It turns
 * them into fixed-point values using the fraction base and the manager's ratio tables. These go to
 * the Keyboard constructor in a KeyboardDimensions, and getKeyboard returns the result.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.ui.Keyboard;
import com.sohu.inputmethod.ui.KeyboardManager;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

public class KeyboardLoader {
  final KeyboardManager manager;
  private CharSequence keyboardName;
  private Keyboard keyboard;
  private KeyboardLoader(KeyboardManager keyboardManager) {
    manager = keyboardManager;
  }
  public KeyboardLoader(KeyboardManager keyboardManager, KeyboardManagerAccess access) {
    this(keyboardManager);
  }
  public void setKeyboardName(CharSequence keyboardName) {
    this.keyboardName = keyboardName;
  }
  /**
   * Returns false when the theme has no file of that name; any keyboard from an earlier load is
   * kept.
   */
  public boolean load() {
    boolean ret = true;
    INIFile keyboardData = KeyboardManager.getThemeManager().getConfigFile(keyboardName);
    if (keyboardData != null) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(KeyboardManager.getAppContext());
      KeyboardDimensions dimensions = new KeyboardDimensions();
      int keyboardHeightLevel = preferences.getInt(KeyboardManager.getAppContext().getString(R.string.pref_keyboard_height), 1);
      int popupGapLevel = preferences.getInt(KeyboardManager.getAppContext().getString(R.string.pref_popup_gap), 1);
      // Reads the width ratio table from its end. With 5 entries and level 1, the index is 5 - 1 -
      // 1 = 3, so higher levels pick earlier entries.
      dimensions.popupGap = (int)(Environment.fractionBase * KeyboardManager.getWidthRatios()[KeyboardManager.getWidthRatios().length - popupGapLevel - 1]);
      // When HEIGHT_FIXED is true, height, row height and scale stay 0, while the popup gap is
      // still set.
      if (!ThemeUtils.getBoolean(keyboardData, "Keyboard", "HEIGHT_FIXED", false)) {
        dimensions.keyboardHeight = (int)(Environment.fractionBase * KeyboardManager.sizeRatios[keyboardHeightLevel]);
        dimensions.rowHeight = (int)(Environment.fractionBase * KeyboardManager.fineRatios[keyboardHeightLevel]);
        // Scale is taken straight from the table, without multiplying by the fraction base.
        dimensions.scale = KeyboardManager.gapRatios[keyboardHeightLevel];
      }
      keyboard = new Keyboard(KeyboardManager.getAppContext(), keyboardData, KeyboardManager.getKeyPool(), dimensions);
    } else {
      ret = false;
    }
    return ret;
  }
  public Keyboard getKeyboard() {
    return keyboard;
  }
}
