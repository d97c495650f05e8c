/*
 * When the insert button is pressed, commits the checked contacts as text through the input
 * method. When nothing is checked, it cancels the pending message and records result 2.
 */
package unnamed;

import android.content.DialogInterface;

import com.evrovan.inputmethod.mi.SogouIME;

class InsertClickListener implements DialogInterface.OnClickListener {
  
  final ContactPickerDialog parent;
  
  InsertClickListener(ContactPickerDialog parent_) {
    parent = parent_;
  }
  
  public void onClick(DialogInterface dialog, int whichButton) {
    int[] checkedIndices = parent.checkedIndices(parent.checkedPositions);
    if (checkedIndices.length > 0) {
      // Output starts with the first checked row's group name, so each group's name comes before
      // its items.
      ContactGroup preGroup = ((ContactItem)parent.displayItems.get(checkedIndices[0])).group;
      parent.ime.resetInput();
      parent.ime.onCommitText(preGroup.getName() + parent.separator());
      ContactPickerDialog.log("singleLine:" + parent.singleLine);
      for (int i = 0; i < checkedIndices.length; i++) {
        int index = checkedIndices[i];
        ContactPickerDialog.log("position:"+index);
        ContactItem checkedItem = (ContactItem)parent.displayItems.get(index);
        // A group name is written only when the group changes between consecutive checked rows;
        // rows from groups A, A, B give A, two items, then B, one item.
        if (checkedItem.group != preGroup) {
          preGroup = ((ContactItem)parent.displayItems.get(index)).group;
          parent.ime.onCommitText(preGroup.getName() + parent.separator());
        }
        // Each item is written as its label, a colon, its data and then the separator.
        parent.ime.onCommitText(checkedItem.label + ":");
        parent.ime.onCommitText(checkedItem.data + parent.separator());
      }
      if (SogouIME.instance != null) {
        SogouIME.instance.sendCheckMessage();
      }

      parent.dialog.dismiss();
    } else {
      if (SogouIME.instance != null) { 
        SogouIME.instance.cancelPendingMessage();
      }
      parent.result = 2;
      parent.dialog.dismiss();
    }
  }

}
