/*
 * A contact item with an extra integer index, which both constructors leave at 0.
 */
package unnamed;

public class IndexedContactItem extends ContactItem {
  
  public int index;
  
  public IndexedContactItem() {};
  
  public IndexedContactItem(int type_, int kind_, String label_, String data_) {
    super(type_, kind_, label_, data_);
  }
}
