/*
 * Reads one block's offsets, size and gaps from a theme INI file. Each value is a fraction of the
 * keyboard's screen width or height, falling back to the keyboard's own values. Unlike
 * KeyRowMetrics, the horizontal offset defaults to -1 and the vertical offset to 0.
 */
package unnamed;

import com.sohu.inputmethod.ui.Keyboard;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

public class KeyboardMetrics {
  private Keyboard keyboard;
  public int horizontalOffset;
  public int verticalOffset;
  public int width;
  public int height;
  public int horizontalGap;
  public int verticalGap;
  public KeyboardMetrics(Keyboard keyboard, String blockName, INIFile iniFile) {
    // A NullPointerException during reading is swallowed, leaving the fields not yet read at 0.
    try {
      this.keyboard = keyboard;
      horizontalOffset = ThemeUtils.getFraction(iniFile, blockName, "H_OFFSET", Keyboard.getScreenWidthOf(keyboard), -1);
      verticalOffset = ThemeUtils.getFraction(iniFile, blockName, "V_OFFSET", Keyboard.getScreenHeightOf(keyboard), 0);
      width = ThemeUtils.getFraction(iniFile, blockName, "W", Keyboard.getScreenWidthOf(keyboard), Keyboard.getKeyWidthOf(keyboard));
      height = ThemeUtils.getFraction(iniFile, blockName, "H", Keyboard.getScreenHeightOf(keyboard), Keyboard.getKeyHeightOf(keyboard));
      horizontalGap = ThemeUtils.getFraction(iniFile, blockName, "H_GAP", Keyboard.getScreenWidthOf(keyboard), Keyboard.getHGapOf(keyboard));
      verticalGap = ThemeUtils.getFraction(iniFile, blockName, "V_GAP", Keyboard.getScreenHeightOf(keyboard), Keyboard.getVGapOf(keyboard));
    } catch (NullPointerException e) {}
  }
  public Keyboard getKeyboard() {
    return keyboard;
  }
}
