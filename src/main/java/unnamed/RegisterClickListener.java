/*
 * On a preference click, counts the register click in the statistics, then opens RegisterActivity
 * for a result with request code 0 and returns true so the click counts as handled.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.sohu.inputmethod.settings.AccountList;
import com.sohu.inputmethod.settings.RegisterActivity;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class RegisterClickListener implements android.preference.Preference.OnPreferenceClickListener
{
  final AccountList accountList;

  public RegisterClickListener(AccountList accountlist)
  {
    super();
    accountList = accountlist;
  }

  public boolean onPreferenceClick(Preference preference)
  {
    // The counter rises on every click, whether or not the user goes on to register.
    UpgradeDictionary.StatisticsData.getInstance(accountList.getApplicationContext()).registerClickCount++;
    Intent intent = new Intent();
    intent.setClass(accountList.getApplicationContext(), RegisterActivity.class);
    accountList.startActivityForResult(intent, 0);
    return true;
  }
}
