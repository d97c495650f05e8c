package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.sohu.inputmethod.ui.ContactItemView;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
  
  final ContactPickerDialog parent;
  
  ContactItemClickListener(ContactPickerDialog parent_) {
    parent = parent_;
  }
  
  /**
   * Header rows cannot stay checked. For contact rows checkedPositions follows the ListView, and
   * unchecking removes the key.
   */
  public void onItemClick(AdapterView av, View v, int index, long arg) {
    ContactPickerDialog.log("onITemClick");
    if (v instanceof ContactItemView) {
      ContactPickerDialog.log("onClick, checked:" + ((ContactItemView)v).isChecked() + ",list, checked:" + parent.listView.isItemChecked(index));
      if (parent.listView.isItemChecked(index)) {
        parent.checkedPositions.put(index, parent.listView.isItemChecked(index));
      } else {
        parent.checkedPositions.delete(index);
      }
    } else {
      parent.listView.setItemChecked(index, false);
    }
  }
}
