/*
 * Click handler for a guide-window option. With an IME attached, it turns the keyboard guide off,
 * plays key feedback, sends handleLatinKey(3, 1), resets the selection and closes the floating
 * window. The guide popup is dismissed either way.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.SettingManager;

class OptionThreeClickListener implements View.OnClickListener {
    final MiGuideWindow owner;

    OptionThreeClickListener(MiGuideWindow popup) {
        owner = popup;
    }

    public void onClick(View view) {
        if (owner.ime != null) {
            SettingManager.getInstance(owner.context).setKeyboardGuideEnabled(false);
            owner.ime.playKeyFeedback(0);
            owner.ime.handleLatinKey(3, 1);
            owner.ime.resetSelectedIndex();
            owner.ime.dismissFloatFunctionWindow();
        } 
        owner.popup.dismiss();
    }
}
