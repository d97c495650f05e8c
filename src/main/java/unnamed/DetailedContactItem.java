/*
 * A contact item with extra public text fields for a summary, a detail and address parts; both
 * constructors leave these fields null.
 */
package unnamed;

public class DetailedContactItem extends ContactItem {
  
  public String summary;
  public String detail;
  public String neighborhood;
  public String city;
  public String region;
  public String postcode;
  public String country;
  
  public DetailedContactItem() {
    
  };
  
  public DetailedContactItem(int type_, int kind_, String label_, String data_) {
    super(type_, kind_, label_, data_);
  }
}
