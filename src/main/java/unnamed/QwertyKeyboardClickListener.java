package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;

class QwertyKeyboardClickListener implements View.OnClickListener {
    final MiGuideWindow owner;

    QwertyKeyboardClickListener(MiGuideWindow popup) {
        owner = popup;
    }

    public void onClick(View view) {
    	// The qwerty type is saved before the null check, so it persists even with no input
    	// method. The popup always closes afterwards.
    	SettingManager.getInstance(owner.context).setPortraitKeyboard(owner.context.getString(R.string.val_kbd_qwerty));
        if (owner.ime != null) {
            SettingManager.getInstance(owner.context).setKeyboardGuideEnabled(false);
            owner.ime.playKeyFeedback(0);
            owner.ime.handleLatinKey(2, 2);
            owner.ime.resetSelectedIndex();
            owner.ime.dismissFloatFunctionWindow();
        } 
        owner.popup.dismiss();
    }
}
