/*
 * Click handler for a guide-window option that first stores the phone layout as the portrait
 * keyboard, even with no IME attached. With an IME, it turns the guide off, plays feedback, sends
 * handleLatinKey(2, 1), resets the selection and closes the floating window. The popup then
 * closes.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;

class PhoneKeyboardClickListener implements View.OnClickListener {
    final MiGuideWindow owner;

    PhoneKeyboardClickListener(MiGuideWindow popup) {
        owner = popup;
    }

    public void onClick(View view) {
        SettingManager.getInstance(owner.context).setPortraitKeyboard(owner.context.getString(R.string.val_kbd_phone));
        if (owner.ime != null) {
            SettingManager.getInstance(owner.context).setKeyboardGuideEnabled(false);
            owner.ime.playKeyFeedback(0);
            owner.ime.handleLatinKey(2, 1);
            owner.ime.resetSelectedIndex();
            owner.ime.dismissFloatFunctionWindow();
        } 
        owner.popup.dismiss();
    }
}
