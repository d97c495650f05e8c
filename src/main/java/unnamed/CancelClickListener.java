/*
 * Handles the contact picker's back button; the empty body leaves AlertDialog's automatic
 * dismissal as its only effect.
 */
package unnamed;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
  
  final ContactPickerDialog parent;
  
  CancelClickListener(ContactPickerDialog parent_) {
    parent = parent_;
  }
  
  public void onClick(DialogInterface dialog, int whichButton) {

  }
}
