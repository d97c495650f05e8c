/*
 * Starts LoginActivity for a result, with request code 0, whenever its preference is clicked, and
 * returns true to consume the click.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.sohu.inputmethod.settings.AccountList;
import com.sohu.inputmethod.settings.LoginActivity;

public class LoginScreenClickListener implements android.preference.Preference.OnPreferenceClickListener
{
  final AccountList accountList;

  public LoginScreenClickListener(AccountList accountlist)
  {
    super();
    accountList = accountlist;
  }

  public boolean onPreferenceClick(Preference preference)
  {
    Intent intent = new Intent();
    intent.setClass(accountList.getApplicationContext(), LoginActivity.class);
    accountList.startActivityForResult(intent, 0);
    return true;
  }
}
