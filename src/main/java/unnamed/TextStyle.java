/*
 * Groups text size, colour, alignment, typeface and name. clone makes a shallow copy, so the
 * Paint.Align, Typeface and name references are shared with the copy.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

public class TextStyle implements Cloneable {
  public int textSize;
  public int textColor;
  public Paint.Align align;
  public Typeface typeface;
  public String name;
  @Override
  public Object clone() {
    TextStyle textStyle = null;
    try {
      textStyle = (TextStyle)super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return textStyle;
  }
}
