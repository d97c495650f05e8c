/*
 * Height, popup gap, row height and gap scale for one keyboard; all stay zero unless a loader
 * fills them.
 */
package unnamed;

public class KeyboardDimensions {
  public int keyboardHeight;
  public int popupGap;
  public int rowHeight;
  public double scale;
  public KeyboardDimensions(){
    keyboardHeight = 0;
    popupGap = 0;
    rowHeight = 0;
    scale = 0;
  }
}
