package unnamed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BackgroundStyle implements Cloneable {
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
    BackgroundStyle keyAppearance = null;
    try {
      keyAppearance = (BackgroundStyle)super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return keyAppearance;
  }
}
