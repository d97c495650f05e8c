/*
 * Reads a row block's offsets, size and gaps from a theme INI file. Each value is a fraction of
 * the keyboard's screen width or height, and the keyboard's own values are used when a key is
 * absent. The horizontal offset defaults to 0 and the vertical offset to -1. The keys list starts
 * empty, and getKeys returns that same list, not a copy.
 */
package unnamed;

import com.sohu.inputmethod.ui.Keyboard;
import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

import java.util.ArrayList;
import java.util.List;

public class KeyRowMetrics {
  public boolean loaded;
  private Keyboard keyboard;
  public int keyCount;
  public int keyTotal;
  public int horizontalOffset;
  public int verticalOffset;
  public int width;
  public int height;
  public int horizontalGapQwerty;
  public int horizontalGap;
  public int verticalGap;
  private List keys;
  public KeyRowMetrics(Keyboard keyboard, String blockName, INIFile iniFile) {
    loaded = false;
    // If any read throws NullPointerException, the exception is swallowed: the remaining fields
    // stay 0 and the object is still built.
    try {
      this.keyboard = keyboard;
      keys = new ArrayList();
      horizontalOffset = ThemeUtils.getFraction(iniFile, blockName, "H_OFFSET", Keyboard.getScreenWidthOf(keyboard), 0);
      verticalOffset = ThemeUtils.getFraction(iniFile, blockName, "V_OFFSET", Keyboard.getScreenHeightOf(keyboard), -1);
      width = ThemeUtils.getFraction(iniFile, blockName, "W", Keyboard.getScreenWidthOf(keyboard), Keyboard.getKeyWidthOf(keyboard));
      height = ThemeUtils.getFraction(iniFile, blockName, "H", Keyboard.getScreenHeightOf(keyboard), Keyboard.getKeyHeightOf(keyboard));
      horizontalGapQwerty = ThemeUtils.getFraction(iniFile, blockName, "H_GAP_QWERTY", Keyboard.getScreenWidthOf(keyboard), Keyboard.getHGapQwertyOf(keyboard));
      horizontalGap = ThemeUtils.getFraction(iniFile, blockName, "H_GAP", Keyboard.getScreenWidthOf(keyboard), Keyboard.getHGapOf(keyboard));
      verticalGap = ThemeUtils.getFraction(iniFile, blockName, "V_GAP", Keyboard.getScreenHeightOf(keyboard), Keyboard.getVGapOf(keyboard));
    } catch (NullPointerException e) {}
  }
  public Keyboard getKeyboard() {
    return keyboard;
  }
  public List getKeys() {
    return keys;
  }
}
