/*
 * Builds a keyboard layout from an INI theme file when constructed. loadTheme first reads
 * keyboard-wide sizes, padding, gaps, zoom, colors, images and view rectangles. It then places
 * keys from row sections, column sections and a free key list, and passes every key through
 * addKey, which files it into role lists by its code. Later calls change key state: toggle keys
 * follow the input mode, primary and secondary keys spread their icon index to all character keys,
 * and user symbol keys are filled from static lists shared by every instance. getNearbyKeys builds
 * a 10 by 5 grid of candidate key indices on its first call, so keys must be loaded before touch
 * lookup begins.
 */
package com.sohu.inputmethod.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evrovan.inputmethod.mi.Environment;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.thememanager.UserThemeManager;
import com.sohu.util.INIFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BackgroundStyle;
import unnamed.KeyboardMetrics;
import unnamed.FloatRect;
import unnamed.KeyInfo;
import unnamed.KeyboardDimensions;
import unnamed.LabelLayout;
import unnamed.KeyRowMetrics;
import unnamed.StringSplitter;
import unnamed.TextStyle;

/**
 * Core class for displaying and function of the keyboard.
 */
public class Keyboard {

  /**
   * All keys in this keyboard.
   */
  private List keys;

  /**
   * Keys with user defined symbols.
   */
  private List userSymbolKeys;

  /**
   * Keys whose pressed state follows the input mode. addKey fills this list for codes -62, -61,
   * -36, -24, -20 and -15, and updateToggleKeys sets their state.
   */
  private List toggleKeys;

  /**
   * Key with code 10, set by addKey. If several keys have that code, the last one added wins.
   * Stays null when the layout has no such key, and every enter-key method checks for that.
   */
  private KeyInfo enterKey;

  /**
   * Width and height come from display metrics at construction. Most fraction values in loadTheme
   * are measured against the width.
   */
  private int screenWidth;

  private int screenHeight;

  /**
   * Both start at a tenth of the screen width in the constructor. loadTheme then overwrites them
   * from [Key] W and H, which default to 0.
   */
  private int keyHeight;

  private int keyWidth;

  /**
   * Holds the keys with codes -1 and -29, and the contains check keeps each one in the list only
   * once.
   */
  private List specialKeys;

  /**
   * Row metrics in the order parseRows reads them. A row already in the list is not added again.
   */
  private final List rows;
    
  /**
   * Read as a fraction of keyboardHeight after the height clamp in loadTheme.
   */
  private int vGap;

  /**
   * Keys with codes -37 and -28. Their getters release these keys if latched before returning
   * them.
   */
  private KeyInfo altKey;
  private KeyInfo otherKey;

  // horizontal gap in qwerty keyboard
  private int hGapQwerty;


  // horizontal gap
  private int hGap;
 
  /**
   * Popup styles named by [Key] POPUP_BG_STYLE and POPUP_FG_STYLE. Each stays null when its entry
   * is missing.
   */
  private BackgroundStyle popupBgStyle;
  private LabelLayout popupFgStyle;

  // File parser for retrieving Keyboard information
  INIFile file;

  private String keyboardName;

  /**
   * Nine-patch BG_IMAGE, or a color drawable from BG_COLOR when no image is given.
   */
  private Drawable backgroundImage;

  private Drawable keyImages;

  private LabelLayout keyFgStyle;

  /**
   * Fixed at 0.5 by loadTheme.
   */
  private float defaultRatio;

  // for automatically key zoom
  private float hZoom = 1.0f;
  
  /**
   * Zoom factors from HZOOMRATE and WZOOMRATE. With 1.0 the scaled style keeps fgStyle's positions
   * and text sizes.
   */
  private float wZoom = 1.0f;
  
 
  /**
   * usTextColor colors scaledFgStyle and sTextColor colors baseFgStyle.
   */
  private int usTextColor = Color.BLACK;;
  private int sTextColor = Color.BLACK;;

  
  /**
   * fgStyle is the style named in the theme. The scaled and base copies are built from it only
   * when it is found.
   */
  private LabelLayout fgStyle = null;
  private LabelLayout scaledFgStyle = null;
  private LabelLayout baseFgStyle = null;

  private boolean hasFgStyle = false;
  private boolean changeUnsuggested = false;
  /**
   * Read from [Keyboard] PREVIEW_OFFSET_Y as a fraction of screen width, with a default of 0.
   */
  private int previewOffset = 0;
  /**
   * Keys with codes -1 and -29. A change to their icon index spreads to all character keys through
   * setKeyStateAll.
   */
  private KeyInfo primaryKey;
  private KeyInfo secondaryKey;
  /**
   * Read from TOUCH_MODE, with a default of 1.
   */
  private int touchMode;
  // space key
  private KeyInfo spaceKey;
    
  /**
   * X and width are fractions of screen width. Y and height are fractions of keyboardHeight.
   */
  private int voiceX, voiceY, voiceWidth, voiceHeight;

  /**
   * Code view rectangle, measured like the voice view. It also holds a row count (default 4) and a
   * column count (default 1).
   */
  private int codeX, codeY, codeWidth, codeHeight;
  private int codeRows, codeCols;
  private int shadowColor;
  private Rect padding;
  private float shadowRadius;
    
  /**
   * Height after the landscape scaling and the 60% screen-height clamp in loadTheme.
   */
  private int keyboardHeight = 0;
  private int keyboardWidth = 0;

  /**
   * Set in the constructor. No method shown here reads it.
   */
  private int layoutMode;

  public boolean enabled = true;

  /**
   * Set by updateToggleKeys for the code -36 key, only when its old and new modes differ.
   */
  private int predictionMode;
  
  /**
   * Multiplier on key width that sets the radius within which a key counts as nearby.
   */
  private static float proximityScale = 1.4f;

  /**
   * Holds the squared radius. For example, keyWidth 48 gives (int)(48 * 1.4) = 67, which is stored
   * as 4489.
   */
  private int proximityThresholdSq;
    
  /**
   * Grid of 50 cells, 10 columns by 5 rows, stored row-major. Each cell holds indices into keys.
   * The grid is null until getNearbyKeys first needs it.
   */
  private int[][] keyGrid;
    
  /**
   * Keyboard width divided by 10 and height divided by 5, both rounded up so the 10 by 5 grid
   * covers the whole keyboard.
   */
  private int cellWidth, cellHeight;
  
  /**
   * Static, so every Keyboard instance sees the outputs and labels last passed to setUserSymbols
   * on any instance.
   */
  private static List userSymbolOutputs = null;

  private static List userSymbolLabels = null;
    
  
  /**
   * File name of the theme INI with its directory removed.
   */
  private String fileName;
  /**
   * Creates keys and looks up key styles by name.
   */
  private KeyPool keyPool;
  /**
   * Adds extra keyboard height and supplies the popup gap, row height and scale returned by the
   * theme getters.
   */
  private KeyboardDimensions themeConfig;
  

  /**
   * Creates every list before calling loadTheme, because parsing keys calls addKey, which writes
   * into these lists. loadTheme must stay the last step.
   */
  private Keyboard(Context context, INIFile ini, int layoutMode, KeyPool pool, KeyboardDimensions config) {
    file = ini;
    keyPool = pool;
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    
    this.screenWidth = metrics.widthPixels;
    this.screenHeight = metrics.heightPixels;
    this.vGap = 0;
    this.hGap = 0;
    this.hGapQwerty = 0;
    this.keyWidth = screenWidth / 10; //The number of "keys" in default row is 10
    keyHeight = keyWidth;

    rows = new ArrayList();
    keys = new ArrayList();
    specialKeys = new ArrayList();
    userSymbolKeys = new ArrayList();
    toggleKeys = new ArrayList();
    this.layoutMode = layoutMode;
    this.themeConfig = config;
    loadTheme(context, file);
  }
 
  /**
   * Uses layout mode 0.
   */
  public Keyboard(Context context, INIFile ini, KeyPool pool, KeyboardDimensions config) {
    this(context, ini, 0, pool, config);
  }

  /**
   * A key joins a cell's list when any of the cell's four corners lies within the squared
   * threshold of it. For example, a 480 by 300 keyboard gives cells of (480 + 9) / 10 = 48 by (300
   * + 9) / 5 = 61. The scratch indices array is sized to the key count because a cell lists each
   * key at most once.
   */
  private void buildKeyGrid() {
    int listSize = keys.size();
    cellWidth = (getKeyboardWidth() + 10 - 1) / 10;
    cellHeight = (getKeyboardHeight() + 5 - 1) / 5;
    keyGrid = new int[50][];
    int[] indices = new int[listSize];
    // Distance from a key to a point is
    // less than distance to the top, left, right or
    // bottom edges of a grid cell.
    int maxWidth = 10 * cellWidth;
    int maxHeight = 5 * cellHeight;

    // The outer loop is x and the inner loop is y. The cell index is row * 10 + column either way.
    for (int x = 0; x < maxWidth; x += cellWidth) {
      for (int y = 0; y < maxHeight; y += cellHeight) {
        int count = 0;
        for (int i=0;i<keys.size();i++)
        {
        	KeyInfo key = (KeyInfo)keys.get(i);
          if (key.distanceSquared(x, y) < proximityThresholdSq
              || key.distanceSquared(x + cellWidth - 1, y) < proximityThresholdSq
              || key.distanceSquared(x + cellWidth - 1, y + cellHeight - 1)
                 < proximityThresholdSq
              || key.distanceSquared(x, y + cellHeight - 1) 
                 < proximityThresholdSq) {
            indices[count++] = i;
          }
        }
        // Copies only the matched indices, so each cell's array is exactly as long as its key
        // list.
        int[] cell = new int[count];
        System.arraycopy(indices, 0, cell, 0, count);
        keyGrid[(y / cellHeight) * 10 + (x / cellWidth)] = cell;
      }
    }
  }

  /**
   * Copies fgStyle's geometry, alignment, typeface and text sizes unchanged. Both label colors are
   * replaced with sTextColor. No zoom is applied.
   */
  private void buildFgStyle() {
	baseFgStyle = new LabelLayout();
	baseFgStyle.labelStyle = new TextStyle();
	baseFgStyle.minorLabelStyle = new TextStyle();

	baseFgStyle.height = fgStyle.height;
	baseFgStyle.width = fgStyle.width;
	baseFgStyle.labelX = fgStyle.labelX;
	baseFgStyle.labelY = fgStyle.labelY;
	baseFgStyle.minorLabelX = fgStyle.minorLabelX;
	baseFgStyle.minorLabelY = fgStyle.minorLabelY;
	baseFgStyle.mode = fgStyle.mode;
	baseFgStyle.name = fgStyle.name;
			
	baseFgStyle.labelStyle.align = fgStyle.labelStyle.align ;
	baseFgStyle.labelStyle.textColor = sTextColor ;
	baseFgStyle.labelStyle.typeface = fgStyle.labelStyle.typeface ;
	baseFgStyle.labelStyle.textSize = fgStyle.labelStyle.textSize;
			
	baseFgStyle.minorLabelStyle.align = fgStyle.minorLabelStyle.align;
	baseFgStyle.minorLabelStyle.textColor = sTextColor;
	baseFgStyle.minorLabelStyle.typeface = fgStyle.minorLabelStyle.typeface;
	baseFgStyle.minorLabelStyle.textSize = fgStyle.minorLabelStyle.textSize ;

	}
  /**
   * Scales label positions around the centre of the style box, using integer halving. For example,
   * width 100, labelX 30 and wZoom 1.2 give 50 + (30 - 50) * 1.2 = 26. Text sizes are multiplied
   * by both zooms, so 20 * 1.1 * 1.2 = 26.4 becomes 26. Label colors use usTextColor.
   */
  private void buildScaledFgStyle() {
	scaledFgStyle = new LabelLayout();
	scaledFgStyle.labelStyle = new TextStyle();
	scaledFgStyle.minorLabelStyle = new TextStyle();

	scaledFgStyle.height = fgStyle.height;
	scaledFgStyle.width = fgStyle.width;
	scaledFgStyle.labelX = fgStyle.labelX;
	scaledFgStyle.labelY = fgStyle.labelY;
	scaledFgStyle.labelX = (int)( fgStyle.width/2 + (fgStyle.labelX-fgStyle.width/2)*wZoom);
	scaledFgStyle.labelY = (int)( fgStyle.height/2 + (fgStyle.labelY-fgStyle.height/2)*hZoom);
	scaledFgStyle.minorLabelX = fgStyle.minorLabelX;
	scaledFgStyle.minorLabelY = fgStyle.minorLabelY;
	scaledFgStyle.minorLabelX = (int)( fgStyle.width/2 + (fgStyle.minorLabelX-fgStyle.width/2)*wZoom);
	scaledFgStyle.minorLabelY = (int)( fgStyle.height/2 + (fgStyle.minorLabelY-fgStyle.height/2)*hZoom);
	scaledFgStyle.mode = fgStyle.mode;
	scaledFgStyle.name = fgStyle.name;
			
	scaledFgStyle.labelStyle.align = fgStyle.labelStyle.align ;
	scaledFgStyle.labelStyle.textColor = usTextColor ;
	scaledFgStyle.labelStyle.typeface = fgStyle.labelStyle.typeface ;
	scaledFgStyle.labelStyle.textSize = (int)  (fgStyle.labelStyle.textSize*hZoom*wZoom);
			
	scaledFgStyle.minorLabelStyle.align = fgStyle.minorLabelStyle.align;
	scaledFgStyle.minorLabelStyle.textColor = usTextColor;
	scaledFgStyle.minorLabelStyle.typeface = fgStyle.minorLabelStyle.typeface;
	scaledFgStyle.minorLabelStyle.textSize = (int) (fgStyle.minorLabelStyle.textSize*hZoom*wZoom) ;

  }

  public static int getScreenWidthOf(Keyboard keyboard) {
    return keyboard.screenWidth;
  }

  /**
   * Delegates to keyPool, passing the key's start position within the column.
   */
  private final KeyInfo createColumnKey(KeyboardMetrics layout, int x, int y,
      String line, INIFile ini) {
    return keyPool.createGridKey(layout, x, y, line, ini);
  }

  /**
   * Delegates to keyPool, passing the key's start position within the row.
   */
  private final KeyInfo createRowKey(KeyRowMetrics row, int x, int y,
                                      String line, INIFile ini) {
    return keyPool.createRowKey(row, x, y, line, ini);
  }

  static final void logError(String msg) {
    Log.e("UI-Keyboard", msg);
  }

  /**
   * Returns keyboardHeight, not the screen height.
   */
  public static int getScreenHeightOf(Keyboard keyboard) {
    return keyboard.keyboardHeight;
  }

  public static int getKeyWidthOf(Keyboard keyboard) {
    return keyboard.keyWidth;
  }

  private final KeyInfo createKey(Keyboard keyboard, String line, INIFile ini) {
    return keyPool.createKey(keyboard, line, ini);
  }

  /**
   * Maps codes -10001 to -19999 to indices with -10000 - code - 1, so -10001 gives 0 and -10005
   * gives 4. When there are no labels or the index is out of range, the key is cleared and its
   * code set to 0. That stops isUserSymbolKey from matching it.
   */
  private static void updateUserSymbolKey(KeyInfo key) {
    if (!isUserSymbolKey(key)) {
      return;
    }

    if (userSymbolLabels != null) {
      // Get the valid user symbol index.
      int index = -10000 - key.code - 1; 
      int size = userSymbolLabels.size();
      // With no outputs, the hint repeats the label, so the label and output lists must be aligned
      // by index when both are given.
      boolean noOutputs = (userSymbolOutputs == null || userSymbolOutputs.size() == 0);
      if (index >= 0 && index < size) {
        key.subLabel = (CharSequence)userSymbolLabels.get(index);
        key.hint = noOutputs ? key.subLabel : (CharSequence)userSymbolOutputs.get(index);
        return;
      }
    }
    // Not having user defined labels.
    key.subLabel = null;
    key.hint = null;
    key.code = 0;
  }

  public static int getKeyHeightOf(Keyboard keyboard) {
    return keyboard.keyHeight;
  }

  public static int getHGapOf(Keyboard keyboard) {
    return keyboard.hGap;
  }

  public static int getVGapOf(Keyboard keyboard) {
    return keyboard.vGap;
  }
  
  public static int getHGapQwertyOf(Keyboard keyboard) {
    return keyboard.hGapQwerty;
  }

  /**
   * The range is open at both ends, so -10000 and -20000 do not count.
   */
  public static final boolean isUserSymbolKey(KeyInfo key) {
    return (key.code < -10000 && key.code > -20000);
  }

  public BackgroundStyle getPopupBgStyle() {
    return popupBgStyle;
  }

  /**
   * Returns the theme's popupGap, not a cell width computed here.
   */
  public int getThemeCellWidth() {
    return themeConfig.popupGap;
  }

  public int getThemeCellHeight() {
    return themeConfig.rowHeight;
  }

  public double getThemeScale() {
    return themeConfig.scale;
  }

  public LabelLayout getPopupFgStyle() {
    return popupFgStyle;
  }
    
  public float getHZoom(){
      return hZoom;
  }
  public float getWZoom(){
      return wZoom;
  }

  public List getRows() {
    return rows;
  }

  public LabelLayout getFgStyle() {
    return fgStyle;
  }

  public LabelLayout getScaledFgStyle() {
    return scaledFgStyle;
  }

  public boolean hasFgStyle() {
    return hasFgStyle;
  }

  public KeyInfo getPrimaryKey() {
    return primaryKey;
  }

  public KeyInfo getSecondaryKey() {
    return secondaryKey;
  }

  public boolean isChangeUnsuggested() {
    return changeUnsuggested;
  }

  public int getTouchMode() {
    return touchMode;
  }

  public KeyInfo getEnterKey() {
    return enterKey;
  }

  /**
   * Reports the enter key's pressed flag, or false when there is no enter key.
   */
  public boolean isEnterKeyEnabled() {
    return enterKey != null ? enterKey.pressed : false;
  }

  /**
   * Has a side effect: a latched alt key is toggled and released before it is returned, so calling
   * this changes key state.
   */
  public KeyInfo getAltKey() {
    if ((altKey != null) && altKey.latched) {
      altKey.toggleChecked();
      altKey.release(true);
    }
    return altKey;
  }
    
  /**
   * Same release-on-read behavior as getAltKey, applied to the code -28 key.
   */
  public KeyInfo getOtherKey() {
    if ((otherKey != null) && otherKey.latched) {
      otherKey.toggleChecked();
      otherKey.release(true);
    }
    return otherKey;
  }

  public boolean isPrimaryActive() {
    return isKeyActive(primaryKey);
  }
    
  public final boolean isPrimaryKeyActive() {
    return isKeyActive(primaryKey);
  }
        
  /**
   * Also clears the space key, which is not in toggleKeys.
   */
  public final void clearTogglePressed() {
    for (Iterator it = toggleKeys.iterator(); it.hasNext(); ) {
      KeyInfo key = (KeyInfo)it.next();
      key.pressed = false;
    }
    // also clear the space key's selected state
    if (spaceKey != null)
    	spaceKey.pressed = false;
  }
    
  public final void pressSpaceKey(){
	  if (spaceKey != null)
	    	spaceKey.pressed = true;
  }
    
  public int getVoiceX() {
    return voiceX;
  }
  
  /**
   * Find a key by key's primary code.
   */
  public KeyInfo findKeyByCode(int code) {
    // Linear scan that returns the first key whose primary code matches, or null when none does.
    for (Iterator it = keys.iterator(); it.hasNext(); ) {
      KeyInfo k = (KeyInfo)it.next();
      if (k.getCode(0) == code) {
        return k;
      }
    }
    return null;
  }
    
    
    
  protected KeyRowMetrics createRow(Keyboard keyboard, String name, INIFile ini) {
    return new KeyRowMetrics(keyboard, name, ini);
  }


  /**
   * Updates the pressed and icon states of the toggle keys
   * for the given input mode.
   */
  public final void updateToggleKeys(int inputMode, int oldMode, int newMode) {
    for (Iterator it = toggleKeys.iterator(); it.hasNext(); ) {
      KeyInfo key = (KeyInfo)it.next();
      boolean on;
      switch (key.code) {
        case -36:
          on =   (inputMode == 2 
          && IMEInterface.isPredictionOn(newMode)) ||
          inputMode == 3;
          key.pressed = on;
          if (oldMode != newMode) {
            predictionMode = newMode;
          }
          break;
        case -24:
          key.iconIndex = (IMEInterface.isPredictionOn(oldMode) ? 
               1 : 0);
          key.pressed = (inputMode != 0);
          break;
        default:
          on = (inputMode >= 2);
          key.pressed = on;
          break;
      }
    }
  }

  /**
   * A null or empty label only clears hasHint. Otherwise inputMode becomes the enter key's icon
   * index and the label its hint.
   */
  public final void setEnterKeyLabel(int inputMode, CharSequence label) {

    if (enterKey == null || label == null || label.equals("")) {
      if (enterKey != null) {
    	enterKey.hasHint = false;
      }
      return;
    }
	enterKey.iconIndex = inputMode;
    enterKey.hint = label;
    enterKey.hasHint = true;
  }

  /**
   * Reads the [Keyboard] KEYS list, split on character 44 (a comma). Keys created before an
   * exception stay in the lists, and the exception is logged.
   */
  protected void parseKeys(Context context, INIFile ini) {
    try {
      // Build the list of keys not placed in rows or columns.
      String keyLines = ThemeUtils.getText(ini, "Keyboard", "KEYS", null);
      if (keyLines == null) {
        return;
      }
      StringSplitter p = new StringSplitter(keyLines, 44);

      while (p.hasMore()) {
        KeyInfo currentKey = createKey(this, p.nextToken(), ini);
        // Need extra processing to add to lists.
        addKey(currentKey);
      }
    } catch (Exception e) {
      logError("Parse error:" + e);
      e.printStackTrace();
    }
  }

  /**
   * Replaces the shared static lists but refreshes only this instance's user symbol keys. Other
   * instances pick up the change only when they call this themselves.
   */
  public void setUserSymbols(List symbols, List labels) {
    userSymbolOutputs = symbols;
    userSymbolLabels = labels;
    int count = userSymbolKeys.size();
    // update enumerable user defined keys.
    for (int i = 0; i < count; i++) {
      KeyInfo key = (KeyInfo)userSymbolKeys.get(i);
      updateUserSymbolKey(key);
    }
  }

  /**
   * keys drops duplicates through contains. Single-slot roles such as space, alt and enter take
   * the last key added with their code. Codes -1 and -29 are guarded by specialKeys, so re-adding
   * the same key changes nothing. User symbol keys are added without a duplicate check.
   */
  public void addKey(KeyInfo key) {
          if (!keys.contains(key)) {
            keys.add(key);
          }
          switch (key.code) {
            // Keys to be toggled by the input mode.
            case -62:
            case -61:
            case -36:
            case -24:
            case -20:
            case -15:
              if (!toggleKeys.contains(key)) {
                toggleKeys.add(key);
              }
              break;
            case -53:
            	spaceKey = key;
            	break;
            case -37:
              altKey = key;
              break;
            case -29:
            	if (!specialKeys.contains(key)) {
            		secondaryKey = key;
            		specialKeys.add(key);
                }
                break;
            case -28:
                otherKey = key;
                break;
            case -1:
        	  if (!specialKeys.contains(key)) {
                  primaryKey = key;
                  specialKeys.add(key);
              }
              break;
            case 10:
              enterKey = key;
              break;
            default:
              if (isUserSymbolKey(key)) {
                userSymbolKeys.add(key);
              }
              break;
        }
  }

  public final void setEnterKeyPressed(boolean enabled) {
    if (enterKey != null) {
      enterKey.pressed = enabled;
    }
  }

  /**
   * Indexes labels with -30 - code, so -30 maps to 0, -35 to 5 and -37 to 7. The array therefore
   * needs at least 8 entries when a -37 key exists.
   */
  public void setFnLabels(CharSequence[] labels) {
    for (Iterator it = keys.iterator(); it.hasNext(); ) {
      KeyInfo key = (KeyInfo)it.next();
      switch (key.code) {
        case -37:
        case -35:
        case -34:
        case -33:
        case -32:
        case -31:
        case -30:
          key.hint = labels[-30 - key.code];
          break;
      }
    }
  }

  public boolean setKeyStateByCode(int keyCode, boolean state) {
    KeyInfo key = findKeyByCode(keyCode);
    return setKeyPressed(key, state);
  }
    
  /**
   * @param keyCode The keyCode to find a key with.
   */
  public boolean setKeyStateByCodeExt(int keyCode, boolean clearAll, boolean canLatch) {
    KeyInfo key = findKeyByCode(keyCode);
    return toggleKeyState(key, clearAll, canLatch);
  }

  /**
   * Reports a change unless the icon index was already 2. Turning the key on sets the index to 1.
   * For example, index 0 with on = true reports a change, sets the index to 1, and for codes -1
   * and -29 sets every character key to 1.
   */
  public boolean setKeyPressed(KeyInfo key, boolean on) {
    boolean stateChanged = false;
    if (key != null) {
      stateChanged = (key.iconIndex != 2);
      key.latched = on;
      if (on) {
        key.iconIndex = 1;
      }      
      if (stateChanged) {
        switch (key.code) {
          case -1:
          case -29:
            setKeyStateAll(key.iconIndex);
        }
      }
    }
    return stateChanged;
  }

  /**
   * @param state true for pressing down the key, false for releasing
   */
  public boolean toggleKeyState(KeyInfo key, boolean state, boolean latch) {
    boolean stateChanged = false;
    if (key != null) {
      if (!state) {
        stateChanged = (key.iconIndex != 0);
        key.latched = false;
        key.iconIndex = 0;
      } else {
        stateChanged = (state || latch);
        key.iconIndex = (key.iconIndex + 1) % 3;
      }
      if (stateChanged) {
        switch (key.code) {
          case -1:
          case -29:
            setKeyStateAll(key.iconIndex == 0 
                ? 0 : 1);
        }
      }
    }
    return stateChanged;
  }
    
   
  /**
   * Returns the indices of the keys that are closest to the given
   * point, within the threshold distance that the key would be selected.
   * @param x the x-coordinate of the point
   * @param y the y-coordinate of the point
   */
  public int[] getNearbyKeys(int x, int y) {
    if (keyGrid == null) {
      buildKeyGrid();
    }
    if (x >= 0 && x < getKeyboardWidth() && y >= 0 && y < getKeyboardHeight()) {
      int cellIndex = (y / cellHeight) * 10 + (x / cellWidth);
      if (cellIndex < 10 * 5) {
        return keyGrid[cellIndex];
      }
    }
    return new int[] {};
  }
    
  public int getVoiceY() {
    return voiceY;
  }
  
  protected KeyboardMetrics createColumnLayout(Keyboard keyboard, String name, INIFile ini) {
    return new KeyboardMetrics(keyboard, name, ini);
  }

  /**
   * Sets the icon index of all character keys.
   */  
  public void setKeyStateAll(int iconIndex) {
	  for (Iterator it = keys.iterator(); it.hasNext(); ) {
		  KeyInfo k = (KeyInfo)it.next();
	          if (k.getCode(0) >= 32) {
	            k.iconIndex = iconIndex;
	          } 
	        }
  }
 
  /**
   * x starts at padding.left, and an offset of -1 keeps the x carried over from the previous
   * column. Each column's y restarts at padding.top plus its own offset, and keys stack by height
   * plus gap. A column without KEYS is skipped and leaves x unchanged. padding must already be
   * set, and loadTheme sets it before calling this.
   */
  protected void parseColumns(Context context, INIFile ini) {
    try {
      // First build the list of columns.
      String columnLines = ThemeUtils.getText(ini, "Keyboard", "COLS", null);
      // No column to parse
      if (columnLines == null) {
        return;
      }
      // Second build each column.
      // No need to save the returned Column reference, the keys 
      // have been associated with their parent columns.   
      int xPos = padding.left;
      int yPos;
      StringSplitter colSplitter = new StringSplitter(columnLines, 44);
      while (colSplitter.hasMore()) {
        String column = colSplitter.nextToken();
        String keyLines = ThemeUtils.getText(ini, column, "KEYS", null);
        if (keyLines == null) {
          continue;
        }
        KeyboardMetrics col = createColumnLayout(this, column, ini);
        // An offset of -1 keeps the previous horizontal position
        if (col.horizontalOffset != -1) {
          xPos = padding.left + col.horizontalOffset;
        } 
        yPos = padding.top + col.verticalOffset;
        StringSplitter p = new StringSplitter(keyLines, 44);
        while (p.hasMore()) {
          KeyInfo key = createColumnKey(col, xPos, yPos, p.nextToken(), ini);
          // Need extra processing to add to lists.
          addKey(key);
          yPos += key.height + key.gap;
        }
        // For example, x 10, width 60 and gap 4 put the next column at x 74 unless that column
        // sets its own offset.
        xPos += col.horizontalGap + col.width;
      }
    } catch (Exception e) {
      logError("Parse error:" + e);
      e.printStackTrace();
    }
  }

  public boolean setKeyStateOfCode(int keyCode, boolean state) {
    KeyInfo key = findKeyByCode(keyCode);
    return setKeyOn(key, state);
  }

  public final boolean isKeyActive(KeyInfo key) {
    return key != null && (key.iconIndex != 0);
  }

  public boolean setKeyOn(KeyInfo key, boolean state) {
    return toggleKeyState(key, state, false);
  }
    
  public boolean setPrimaryKeyState(boolean state) {
    return setKeyOn(primaryKey, state);
  }
    
  public int getVoiceWidth() {
    return voiceWidth;
  }

  /**
   * Mirrors parseColumns with the axes swapped. y starts at padding.top and is kept when a row's
   * offset is -1, while x restarts at padding.left plus the row's offset. For example, padding top
   * 4 and a first row of height 50 with gap 2 place the next row at 56 when its offset is -1.
   */
  protected void parseRows(Context context, INIFile ini) {
    try {
      // First build the list of rows.
      String rowLines = ThemeUtils.getText(ini, "Keyboard", "ROWS", null);
      // No row to parse
      if (rowLines == null) {
        return;
      }
      // Second build each row.
      // No need to save the returned Row reference, the keys 
      // have been associated with their parent rows.   
      int xPos, yPos = padding.top;
      StringSplitter r = new StringSplitter(rowLines, 44);
      while (r.hasMore()) {
        String line = r.nextToken();
        String keyLines = ThemeUtils.getText(ini, line, "KEYS", null);
        // No row to parse
        if (keyLines == null) {
          continue;
        }
        KeyRowMetrics row = createRow(this, line, ini);
        if (!rows.contains(row)) {
          rows.add(row);
        }
        // An offset of -1 keeps the previous vertical position
        if (row.verticalOffset != -1) {        
          yPos = padding.top + row.verticalOffset;
        }
        xPos = padding.left + row.horizontalOffset;
        StringSplitter p = new StringSplitter(keyLines, 44);
        while (p.hasMore()) {
          KeyInfo key = createRowKey(row, xPos, yPos, p.nextToken(), ini);
          // Need extra processing to add to lists.
          addKey(key);
          xPos += key.width + key.gap;
        }
        yPos += row.verticalGap + row.height;
      }
    } catch (Exception e) {
      logError("Parse error:" + e);
      e.printStackTrace();
    }
  }

  public boolean setPrimaryKeyPressed(boolean state) {
    return setKeyPressed(primaryKey, state);
  }

  public int getVoiceHeight() {
    return voiceHeight;
  }
    
  /**
   * Order matters. Height is settled before padding, vGap and key height, which are measured
   * against it. Zoom and colors are read before the styles built from them. Keys are parsed last
   * because they need padding and sizes. Any exception skips all remaining steps.
   */
  protected void loadTheme(Context context, INIFile ini) {
    try {
      fileName = ini.getFilePath();
      // Keeps only the part after the last path separator.
      fileName = fileName.substring(ini.getFilePath().lastIndexOf(Environment.fileSeparator) + 1);
      keyboardName = ThemeUtils.getText(ini, "Keyboard", "IME", "");
        // Explicit/implicit width/height parsing
        keyboardWidth = ThemeUtils.getFraction(
            ini, "Keyboard", "W", screenWidth, screenWidth);
        // Without H, the height defaults to three quarters of the width, so width 480 gives 360
        // before the theme's extra height is added.
        keyboardHeight = ThemeUtils.getFraction(
            ini, "Keyboard", "H", screenWidth, (keyboardWidth * 3 / 4));
        keyboardHeight += themeConfig.keyboardHeight;
        
        if (context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
          INIFile cands = UserThemeManager.getInstance().getConfigFile("cands.ini");
          if (cands != null) {
            // In landscape the height is scaled by DESIGN_HEIGHT over the vertical fraction base.
            // When DESIGN_HEIGHT is missing, its default equals the base and the height is
            // unchanged.
            keyboardHeight = (int)(ThemeUtils.getInteger(cands, "CandidateGridViewContainer", "DESIGN_HEIGHT", Environment.getFractionVerticalBase(context)) * keyboardHeight / (Environment.getFractionVerticalBase(context) * 1.0));
          }
        }
        
        showMinorLabel = ThemeUtils.getBoolean(ini, "Keyboard", "SHOW_MINOR_LABEL", true);
        previewOffset = ThemeUtils.getFraction(ini, "Keyboard", "PREVIEW_OFFSET_Y", screenWidth, 0 );
        
        // Caps the keyboard at 60% of screen height, so an 800-pixel screen allows 480.
        int keyboardMaxHeight = (int) (screenHeight * 0.6f);        
        if (keyboardHeight > keyboardMaxHeight)
        	keyboardHeight = keyboardMaxHeight;
        // Explicit padding parsing
        padding = ThemeUtils.getPaddings(ini, "Keyboard", "PADDINGS",
            screenWidth, keyboardHeight, ThemeUtils.EMPTY_RECT);
        
        hZoom = ThemeUtils.getFloat(ini, "Keyboard", "HZOOMRATE", 1.0f);
        wZoom = ThemeUtils.getFloat(ini, "Keyboard", "WZOOMRATE", 1.0f);
        usTextColor = ThemeUtils.getColor(ini, "Keyboard","US_TEXT_COLOR",Color.BLACK );
        sTextColor = ThemeUtils.getColor(ini, "Keyboard","S_TEXT_COLOR",Color.BLACK );
        
        changeUnsuggested = ThemeUtils.getBoolean(ini, "Keyboard", "CHANGE_UNSUGGESTED", true);

        hGap = ThemeUtils.getFraction(ini, "Keyboard", "H_GAP", screenWidth, 0);
        hGapQwerty = ThemeUtils.getFraction(ini, "Keyboard", "H_GAP_QWERTY", screenWidth, 0);
        vGap = ThemeUtils.getFraction(ini, "Keyboard", "V_GAP", keyboardHeight,0);
        touchMode = ThemeUtils.getInteger(ini, "Keyboard", "TOUCH_MODE", 
            1);
        backgroundImage = ThemeUtils.getNinePatchImage(ini, 
            "Keyboard", "BG_IMAGE");
        if (backgroundImage == null) {
          // try background as color
          backgroundImage = ThemeUtils.getColorObject(ini, 
              "Keyboard", "BG_COLOR");
        }
        defaultRatio = .5f;
        keyWidth = ThemeUtils.getFraction(
        		ini, "Key", "W", screenWidth, 0);
        keyHeight = ThemeUtils.getFraction(
        		ini, "Key", "H", keyboardHeight, 0);
        keyImages = ThemeUtils.getStatedImages(ini, "Key");
        verticalCorrection = ThemeUtils.getFraction(ini, "Key", 
            "VERTICAL_CORRECTION", Environment.fractionBase, 0);
        shadowRadius = ThemeUtils.getFloat(ini, "Key", "SHADOW_RADIUS", 0.0f);
        shadowColor = ThemeUtils.getColor(ini, "Key", "SHADOW_COLOR", 0xBB000000);
        // Squared distance within which a key counts as nearby.
        proximityThresholdSq = (int) (keyWidth * proximityScale);
        proximityThresholdSq *= proximityThresholdSq;
        String fgStyleName;

        fgStyleName = ThemeUtils.getText(ini, "Keyboard", "FG_STYLE", null);
        if (fgStyleName != null) {
          // The derived styles are built only when a style is found. buildScaledFgStyle uses the
          // zoom rates and colors read earlier in this method.
          fgStyle = keyPool.getKeyStyle(fgStyleName);
        } 
        
        if (fgStyle != null ) {
            hasFgStyle = true;
        	buildScaledFgStyle();
        	buildFgStyle();
        }
        
        fgStyleName = ThemeUtils.getText(ini, "Key", "FG_STYLE", null);
        if (fgStyleName != null) {
          keyFgStyle = keyPool.getKeyStyle(fgStyleName);
        }


        fgStyleName = ThemeUtils.getText(
            ini, "Key", "POPUP_BG_STYLE", null);
        if (fgStyleName != null) {
          popupBgStyle = PopupManager.getInstance(keyPool.getConfigFile()).getPopup(fgStyleName);
        }
        fgStyleName = ThemeUtils.getText(
            ini, "Key", "POPUP_FG_STYLE", null);
        if (fgStyleName != null) {
          popupFgStyle = keyPool.getKeyStyle(fgStyleName);
        }

        String section = "";
        // Theme version 5 reads the code view from CandidateCodeView, and every other version
        // reads it from CodeView.
        if ( UserThemeManager.getInstance().getThemeVersion() == 5)
          section = "CandidateCodeView";
        else
          section = "CodeView";
        codeX = ThemeUtils.getFraction(ini, section, "X", screenWidth, 0);
        codeY = ThemeUtils.getFraction(ini, section, "Y", keyboardHeight, 0);
        codeWidth = ThemeUtils.getFraction(ini, section, "W", screenWidth, 0);
        codeHeight = ThemeUtils.getFraction(ini, section, "H", keyboardHeight, 0);
        codeRows = ThemeUtils.getInteger(ini, section, "ROWS", 4);
        codeCols = ThemeUtils.getInteger(ini, section, "COLS", 1);


        voiceX = ThemeUtils.getFraction(ini, "VoiceInputView", "X", screenWidth, 0);
        voiceY = ThemeUtils.getFraction(ini, "VoiceInputView", "Y", keyboardHeight, 0);
        voiceWidth = ThemeUtils.getFraction(ini, "VoiceInputView", "W", screenWidth, 0);
        voiceHeight = ThemeUtils.getFraction(ini, "VoiceInputView", "H", keyboardHeight, 0);

        // W and H are stored into right and bottom as read, with defaults of 1.0. X and Y default
        // to 0.0.
        if (ini.hasSection("HW_RECT")) {
          hwRect = new FloatRect();
          hwRect.left = ThemeUtils.getFloat(ini, "HW_RECT", "X", 0.0f);
          hwRect.top = ThemeUtils.getFloat(ini, "HW_RECT", "Y", 0.0f);
          hwRect.right = ThemeUtils.getFloat(ini, "HW_RECT", "W", 1.0f);
          hwRect.bottom = ThemeUtils.getFloat(ini, "HW_RECT", "H", 1.0f);
          hwRectImage = ThemeUtils.getStatedImages(ini,"HW_RECT", "BG_IMAGE", false);
        }
        // Rows come first, then columns, then free keys. Each goes through addKey, so for
        // single-slot roles a later source replaces an earlier one.
        parseRows(context, ini);
        parseColumns(context, ini);
        parseKeys(context, ini);
      } catch (Exception e) {
        logError("Parse error:" + e);
        e.printStackTrace();
      } 
    }

  /**
   * Acts only when the value changes, applying setMirrored to keys whose primary code is 32 or
   * more.
   */
  public void setHighlighted(boolean highlighted) {
    if (highlighted != this.highlighted) {
      this.highlighted = highlighted;
      for (Iterator it = keys.iterator(); it.hasNext(); ) {
        KeyInfo key = (KeyInfo) it.next();
        if (key.getCode(0) >= 32) {
          key.setMirrored(highlighted);
        }
      }
    }
  }

  /**
   * Package-private and starts as false, so the first call with false does nothing.
   */
  boolean highlighted;
  private boolean showMinorLabel;
  private FloatRect hwRect;
  private Drawable hwRectImage;
  /**
   * Read as a fraction of Environment.fractionBase.
   */
  private int verticalCorrection;

  public int getPreviewOffset()
  {
	  return previewOffset;
  }

  public FloatRect getHwRect() {
    return hwRect;
  }

  public Drawable getHwRectImage() {
    return hwRectImage;
  }

  public int getPredictionMode() {
    return predictionMode;
  }
    
  /**
   * Returns the live list. Grid cells hold indices into it, so changing it after the grid is built
   * leaves those indices stale.
   */
  public List getKeys() {
    return keys;
  }
    
  public int getKeyboardHeight() {
    return keyboardHeight;
  }
    
  public int getKeyboardWidth() {
    return keyboardWidth;
  }

  public Rect getPadding() {
    return padding;
  }

  public Drawable getBackgroundImage() {
    return backgroundImage;
  }

  public Drawable getKeyImages() {
    return keyImages;
  }

  public float getShadowRadius() {
    return shadowRadius;
  }

  public int getShadowColor() {
    return shadowColor;
  }
    
  public int getVerticalCorrection() {
    return verticalCorrection;
  }

  public float getDefaultRatio() {
    return defaultRatio;
  }

  public int getScreenWidth()
  {
	  return screenWidth;
  }
  
  public int getCodeX() {
    return codeX;
  }
    
  public int getCodeY() {
    return codeY;
  }
    
  public int getCodeWidth() {
    return codeWidth;
  }
    
  public int getCodeHeight() {
    return codeHeight;
  }

  public int getCodeRows() {
    return codeRows;
  }

  public int getCodeCols() {
    return codeCols;
  }

  public LabelLayout getKeyFgStyle() {
    return keyFgStyle;
  }
}
