/*
 * Plain mutable rectangle with float edges and no behaviour of its own.
 */
package unnamed;

public class FloatRect {
  public float left;
  public float top;
  public float right;
  public float bottom;
}
