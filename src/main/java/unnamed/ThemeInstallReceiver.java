/*
 * Receives the install-result broadcast with the action ThemeListManager.uiAction and turns it
 * into a handler message: 1 on success, 2 on failure. arg1 holds the item position and arg2 the
 * status detail; each is -1 when its extra is absent.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.evrovan.inputmethod.mi.R;

class ThemeInstallReceiver extends BroadcastReceiver {
    final ThemeListManager owner;

    ThemeInstallReceiver(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    public void onReceive(Context context, Intent intent) {
        // Broadcasts with other actions, or with no action, are ignored.
        if (intent.getAction() != null && intent.getAction().equals(ThemeListManager.uiAction)) {
            boolean installResult = intent.getBooleanExtra(ThemeListManager.resultKey, false);
            int position = intent.getIntExtra(ThemeListManager.extraIndex, -1);
            int statusCode = intent.getIntExtra(ThemeListManager.resultDetailKey, -1);
            Message msg = new Message();
            msg.arg1 = position;
            msg.arg2 = statusCode;
            if (installResult) {
                msg.what = 1;
                // A success with no position sets the success text and dismisses the install
                // dialog at once, before message 1 is handled.
                if (position == -1) {
                    this.owner.installDialog.setMessage(this.owner.appContext.getString(R.string.msg_install_theme_success));
                    this.owner.installDialog.dismiss();
                }
            } else {
                msg.what = 2;
            }
            this.owner.uiHandler.sendMessage(msg);
        }
    }
}
