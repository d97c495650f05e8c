/*
 * On a preference click, posts message 4 to the AccountList handler, which shows the
 * passport-change dialog, and returns true to mark the click handled.
 */
package unnamed;

import android.preference.Preference;

import com.sohu.inputmethod.settings.AccountList;

public class ChangePassportClickListener implements android.preference.Preference.OnPreferenceClickListener
{
  final AccountList accountList;

  public ChangePassportClickListener(AccountList accountlist)
  {
    super();
    accountList = accountlist;
  }

  public boolean onPreferenceClick(Preference preference)
  {
    AccountList.getHandler(accountList).sendEmptyMessage(4);
    return true;
  }
}
