/*
 * Positive-button action of the passport-change dialog built by AccountListHandler. Logs the user
 * out through SettingManager, shows a long success toast, then posts message 6 so the handler
 * resets the screen and clears the account settings.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.AccountList;
import com.sohu.inputmethod.settings.SettingManager;

class LogoutClickListener implements android.content.DialogInterface.OnClickListener
{
  final AccountListHandler handler;

  LogoutClickListener(AccountListHandler accountlisthandler)
  {
    super();
    handler = accountlisthandler;
  }

  public void onClick(DialogInterface dialoginterface, int i)
  {
    SettingManager.getInstance(handler.accountList.getApplicationContext()).logout();
    Toast.makeText(handler.accountList.getApplicationContext(), R.string.title_logout_success, Toast.LENGTH_LONG).show();
    AccountList.getHandler(handler.accountList).sendEmptyMessage(6);
  }
}
