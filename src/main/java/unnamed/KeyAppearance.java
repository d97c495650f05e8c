package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class KeyAppearance implements Cloneable {
  public int iconIndex;
  public String label;
  public int flags;
  public Rect bounds;
  public Drawable icon;
  public int paddingLeft;
  public int paddingRight;
  public int paddingTop;
  public int paddingBottom;
  /**
   * Shallow copy: bounds and icon are the same objects as in the original. Returns null if cloning
   * fails.
   */
  @Override
  public Object clone() {
    KeyAppearance keyAppearance = null;
    try {
      keyAppearance = (KeyAppearance)super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return keyAppearance;
  }
}
