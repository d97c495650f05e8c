/*
 * Limits the user symbol's name field to 4 bytes in GBK encoding by cutting the text at the first
 * character that would pass that limit. The save button is enabled only while the symbol field,
 * not the name field, has text.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.UserSymbolEdit;

import java.io.UnsupportedEncodingException;

public class NameLengthWatcher implements TextWatcher {
    public NameLengthWatcher(UserSymbolEdit edit) {
        super();
        owner = edit;
        previousText = "";
    }

    public void afterTextChanged(Editable editable) {
        int i;
        int nSelectionStart;

        // 内容有变化，开始检查
        if (!editable.toString().equals(previousText)) {
            String content = editable.toString();
            // Five prefixes are enough to check, because each character takes at least one GBK
            // byte and so any five-character prefix is over 4. For ab中文, ab中 is 4 bytes and ab中文
            // is 6, so at i = 3 the text is cut back to ab中.
            for (i = 0; i < 5 && i < content.length(); i++) {
                try {
                    // 检查当前字符序列长度是否符合4字节以内
                    if (content.substring(0, i+1).getBytes("GBK").length > 4) {

                        // 超过4字节
                        UserSymbolEdit.log("i:" + i);

                        editable.delete(i, content.length());
                        // The cut text is stored here, so the change event that setText below
                        // fires passes the equals check and is not checked again.
                        previousText = editable.toString();

                        nSelectionStart = UserSymbolEdit.getNameEdit(owner).getSelectionStart();
                        // The cursor is clamped to the cut point i so that setSelection stays
                        // within the shorter text.
                        if (nSelectionStart > i) {
                            nSelectionStart = i;
                        }

                        UserSymbolEdit.getNameEdit(owner).setText(editable);
                        UserSymbolEdit.getNameEdit(owner).setSelection(nSelectionStart);
                        UserSymbolEdit.showToast(owner, owner.getString(R.string.msg_name_over_max_length));
                        return;
                    }
                } catch (UnsupportedEncodingException unsupportedencodingexception) {
                    unsupportedencodingexception.printStackTrace();
                }
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (UserSymbolEdit.getSymbolEdit(owner).getText().toString().length() != 0) {
            UserSymbolEdit.getSaveButton(owner).setEnabled(true);
        } else {
            UserSymbolEdit.getSaveButton(owner).setEnabled(false);
        }
    }

    final UserSymbolEdit owner;
    private String previousText;
}
