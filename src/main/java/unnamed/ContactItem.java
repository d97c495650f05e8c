/*
 * Plain row holder for the contact picker, filled field by field after the empty constructor or
 * through the four-value one.
 */
package unnamed;

import android.view.View;

/**
 * One row of the contact picker. type 1 to 5 is phone, email, IM, postal or organization, and 0
 * a group header; kind is the provider's type of the entry (e.g. mobile or home). label and data
 * are the two texts of the row (e.g. "Mobile" and the number); view is the row view built for it
 * and group the contact it belongs to.
 */
public class ContactItem {

  public int type;
  public int kind;
  public String label;
  public String data;
  /**
   * Neither constructor sets displayText, group or view; they stay null until assigned.
   */
  public String displayText;
  public ContactGroup group;
  public View view;

  public ContactItem() {
  }

  public ContactItem(int type_, int kind_, String label_, String data_) {
    type  = type_;
    kind  = kind_;
    label = label_;
    data  = data_;
  }
}
