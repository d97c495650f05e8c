/*
 * Maps each string key to a set of string values, so adding the same value twice under one key
 * keeps only one copy.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StringSetMap implements Serializable {
  
  private HashMap set;

  public StringSetMap() {
    set = new HashMap();
  }

  public void clear() {
    set.clear();
  }
  
  public void addEntry(String key, String value) {
    
    if (set.containsKey(key)) {
      Set valueSet = (Set)set.get(key);
      valueSet.add(value);
    } else {
      Set valueSet = new HashSet();
      valueSet.add(value);
      set.put(key, valueSet);
    }
  }
  
  public boolean contains(String key) {
    return set.containsKey(key);
  }

  /**
   * Returns null rather than an empty iterator for an unknown key, so callers must check contains
   * first or test for null.
   */
  public Iterator getEntries(String key) {
    if (set.containsKey(key)) {
      return ((Set) set.get(key)).iterator();
    } else {
      return null;
    }
  }
}
