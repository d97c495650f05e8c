/*
 * Loads a key remapping table from an INI file and translates key codes through it. getInstance
 * keeps one shared KeyMap and builds a new one whenever a different path is asked for. The
 * constructor first reads the table's display name and then reads every section into a map from
 * CODE to entry. map returns an entry's TARGET or the unchanged key code. All fields are static,
 * so releaseInstance empties the table for any holder of the old instance.
 */
package com.sohu.inputmethod.hardkeyboard;

import com.sohu.inputmethod.ui.ThemeUtils;
import com.sohu.util.INIFile;

import java.util.HashMap;

import unnamed.KeyEntry;

public class KeyMap {
	  private static KeyMap instance = null;
	  private static HashMap entries = null;
	  private static INIFile iniFile = null;
	  private static String name = null;
	  private static String path = null;

	 
	  private KeyMap(String p)
	  {
	    path = p;
	    iniFile = new INIFile(p);
	    entries = new HashMap();
	    loadInfo();
	    loadEntries();
	  }

	  private void loadInfo()
	  {
	    name = ThemeUtils.getText(iniFile, "Info", "NAME", "Default");
	  }
	  
	  
	  /**
	   * Every value is read with 0 as its default. So a section without CODE is stored under key
	   * 0, and a later section with a repeated CODE replaces the earlier one.
	   */
	  private void loadEntries()
	  {
	    entries.clear();
	    String[] secs = iniFile.getSections();
	    for (int i = 0; i < secs.length; i++) {
	    	KeyEntry kentry = new KeyEntry();
	      kentry.section = secs[i];
	      kentry.code = ThemeUtils.getInteger(iniFile, secs[i], "CODE", 0);
	      kentry.target = ThemeUtils.getInteger(iniFile, secs[i], "TARGET", 0);
	      kentry.shiftPressed = ThemeUtils.getInteger(iniFile, secs[i], "SHIFT_PRESSED", 0);
	      kentry.altPressed = ThemeUtils.getInteger(iniFile, secs[i], "ALT_PRESSED", 0);
	      kentry.symPressed = ThemeUtils.getInteger(iniFile, secs[i], "SYM_PRESSED", 0);
	      kentry.shiftOn = ThemeUtils.getInteger(iniFile, secs[i], "SHIFT_ON", 0);
	      kentry.altOn = ThemeUtils.getInteger(iniFile, secs[i], "ALT_ON", 0);
	      kentry.symOn = ThemeUtils.getInteger(iniFile, secs[i], "SYM_ON", 0);
	      entries.put(kentry.code, kentry);
	    }
	  }
	  
	  public static KeyMap getInstance(String p)
	  {
	    // The null check comes first, so after releaseInstance the stale path is never compared.
	    // Asking again for the same path returns the cached table without rereading the file.
	    if ((instance == null) || (!path.equals(p))) {
	      instance = new KeyMap(p);
	    }  
	    return instance;
	  }

	  public static void releaseInstance() {
	    instance = null;
	    if (entries != null) {
	      entries.clear();
	    }
	    entries = null;
	  }
	  
	  public KeyEntry getKeyEntry(int keyCode)
	  {
	    return entries != null ? (KeyEntry)entries.get(Integer.valueOf(keyCode)) : null;
	  }

	  /**
	   * The code a key stands for: its entry's TARGET, or the key itself when the map has no
	   * entry (or no target) for it.
	   */
	  public int map(int keyCode)
	  {
	    KeyEntry entry = getKeyEntry(keyCode);
	    return entry != null && entry.target != 0 ? entry.target : keyCode;
	  }
}
