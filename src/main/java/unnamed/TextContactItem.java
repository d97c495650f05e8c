/*
 * A contact item with public summary and detail text fields, which both constructors leave null.
 */
package unnamed;

public class TextContactItem extends ContactItem {
  
  public String summary;
  public String detail;
  
  public TextContactItem() {
    
  };
  
  public TextContactItem(int type_, int kind_, String label_, String data_) {
    super(type_, kind_, label_, data_);
  }
  
}
