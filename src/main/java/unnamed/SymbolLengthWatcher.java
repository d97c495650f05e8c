/*
 * Limits the user symbol field to 30 bytes in GBK encoding by cutting the text at the first
 * character that would pass that limit. The save button is enabled only while that field has text.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.UserSymbolEdit;

import java.io.UnsupportedEncodingException;

public class SymbolLengthWatcher implements TextWatcher {
    public SymbolLengthWatcher(UserSymbolEdit edit) {
        super();
        owner = edit;
        previousText = "";
    }

    public void afterTextChanged(Editable editable) {
        int i;

        String content;
        int nSelectionStart;

        if (!editable.toString().equals(previousText)) {
            // 内容有变化，开始检查

            content = editable.toString();

            // Checking 31 prefixes is enough, since 31 characters take at least 31 bytes. Sixteen
            // Chinese characters take 32 bytes, so at i = 15 the prefix is over 30 and the text is
            // cut to 15 characters, which is 30 bytes.
            for (i=0; i<31 && i < content.length(); i++) {
                try {
                    // 检查当前字符序列长度是否符合30字节以内
                    if (content.substring(0, i+1).getBytes("GBK").length > 30) {
                        // 超过30字节
                        UserSymbolEdit.log("i:" + i);

                        editable.delete(i, content.length());
                        // The cut text is stored so the change event that setText below fires sees
                        // equal text and skips the check.
                        previousText = editable.toString();

                        nSelectionStart = UserSymbolEdit.getSymbolEdit(owner).getSelectionStart();
                        // The cursor is clamped to the cut point i so that setSelection stays
                        // within the shorter text.
                        if (nSelectionStart > i) {
                            nSelectionStart = i;
                        }

                        UserSymbolEdit.getSymbolEdit(owner).setText(editable);
                        UserSymbolEdit.getSymbolEdit(owner).setSelection(nSelectionStart);
                        UserSymbolEdit.showToast(owner, owner.getString(R.string.msg_over_max_length));
                        return;
                    }
                } catch (UnsupportedEncodingException unsupportedencodingexception) {
                    // If GBK is unsupported, the error is printed and the loop goes on, so no cut
                    // is made.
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
        }
        else {
            UserSymbolEdit.getSaveButton(owner).setEnabled(false);
        }
    }

    final UserSymbolEdit owner;
    private String previousText;

}
