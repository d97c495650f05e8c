package unnamed;

/**
 * Adds summary, detail and five extra strings; the constructors leave all of them null.
 */
public class DetailedContactItem extends ContactItem {
  
  public String summary;
  public String detail;
  public String extraValue1;
  public String extraValue2;
  public String extraValue3;
  public String extraValue4;
  public String extraValue5;
  
  public DetailedContactItem() {
    
  };
  
  public DetailedContactItem(int type_, int kind_, String label_, String data_) {
    super(type_, kind_, label_, data_);
  }
}
