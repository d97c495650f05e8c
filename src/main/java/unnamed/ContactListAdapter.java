package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ContactListAdapter extends BaseAdapter {
  
  final ContactPickerDialog parent;
  
  public ContactListAdapter(ContactPickerDialog parent_) {
    parent = parent_;
  }
  
  public int getCount() {
    return parent.displayItems.size();
  }
  
  /**
   * Rows are addressed by position, and each position also serves as the item id.
   */
  public Object getItem(int pos) {
    return parent.displayItems.get(pos);
  }
  
  public long getItemId(int pos) {
    return pos;
  }
  
  /**
   * convertView is ignored; each row returns the view built in buildList, so rows are never
   * recycled.
   */
  public View getView(int pos, View convertView, ViewGroup parent_) {
    ContactItem item = (ContactItem)parent.displayItems.get(pos);
    return item.view;
  }
  
}
