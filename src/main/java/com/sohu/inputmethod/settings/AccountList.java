/*
 * Shows account actions as a preference list that depends on login state. Signed out, two entries
 * offer login and registration. Signed in, the same two entries become change-account and logout,
 * followed by a disabled entry with the account name. Click listeners receive this activity and
 * use its static accessors to retitle, add or remove entries after the screen is built. A
 * sub-activity that returns with request code 0 and RESULT_OK posts message 5 to the handler, and
 * opening the list sets result 1 and cancels notification 2.
 */
package com.sohu.inputmethod.settings;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.evrovan.inputmethod.mi.R;

import unnamed.AccountListHandler;
import unnamed.LoginScreenClickListener;
import unnamed.ChangePassportClickListener;
import unnamed.AccountLoginClickListener;
import unnamed.RegisterClickListener;

public class AccountList extends PreferenceActivity {
  /**
   * The screen installed in onCreate; setScreen only replaces this reference and does not install
   * the new screen.
   */
  private PreferenceScreen screen;
  /**
   * The same two Preference objects serve both login states; the setup methods only change their
   * title and click listener.
   */
  private Preference loginPref;  
  private Preference registerPref;
  /**
   * Null until a signed-in build, and removeCurrentAccountPreference does nothing while it is
   * null.
   */
  private Preference currentAccountPref;  
  
  private Handler handler = new AccountListHandler(this);

  /**
   * Login state is read once here, so the entries do not follow later login changes until the
   * setup methods are called again.
   */
  private PreferenceScreen buildPreferenceScreen() {
    writeLog("create preference screen .............");
    PreferenceScreen root =
        getPreferenceManager().createPreferenceScreen(this);
    boolean login = SettingManager.getInstance(getApplicationContext()).isLoggedIn();
    loginPref = new Preference(this);
    registerPref = new Preference(this);
    if (!login) {
      setupLogin(loginPref);
      setupRegister(registerPref);
    } else {
      setupChangeAccount(loginPref);
      setupLogout(registerPref);
    }
    root.addPreference(loginPref);
    root.addPreference(registerPref);
    // The account entry is added after the two action entries so it shows last, and adding it also
    // refreshes the sync alarm.
    if (login) {
      return addCurrentAccount(root);      
    }
    return root;
  }

  private PreferenceScreen removeCurrentAccountPreference(
      final PreferenceScreen root) {    
    if (currentAccountPref != null) {
      root.removePreference(currentAccountPref);      
    }
    return root;
  }
  
  private void setupLogin(final Preference loginPref) {
    final AccountList list = this;
    loginPref.setTitle(R.string.title_login);
    loginPref.setOnPreferenceClickListener(
        new LoginScreenClickListener(list));
  }  
  
  private void setupChangeAccount(final Preference loginPref) {
    final AccountList list = this;    
    loginPref.setTitle(R.string.title_change_account);
    loginPref.setOnPreferenceClickListener(
        new AccountLoginClickListener(list));
  }  
  
  private void setupRegister(final Preference registerPref) {
    final AccountList list = this;
    this.registerPref.setTitle(R.string.title_register);
    this.registerPref.setOnPreferenceClickListener(
        new RegisterClickListener(list));
  }    
  
  private void setupLogout(final Preference logoutPref) {
    final AccountList list = this;
    logoutPref.setTitle(R.string.title_logout);
    logoutPref.setOnPreferenceClickListener(
        new ChangePassportClickListener(list));  
  }  

  /**
   * Creates a fresh entry on each call and replaces the field. The summary is set only for a
   * non-null name, and the entry is disabled so it cannot be clicked.
   */
  private PreferenceScreen addCurrentAccount(final PreferenceScreen root) {
    currentAccountPref = new Preference(this);
    currentAccountPref.setTitle(R.string.title_current_account);
    String name = SettingManager.getInstance(getApplicationContext()).getAccountName();
    if (name != null) {
      currentAccountPref.setSummary(name);      
    }
    currentAccountPref.setEnabled(false);
    root.addPreference(currentAccountPref);
    updateSyncAlarm();
    return root;
  }
  
  /**
   * Re-arms or cancels the sync alarm to match the auto-sync setting and keeps the alarm-enabled
   * flag in step. Example: an interval of 3 days gives 24 × 3 = 72, passed to setSyncAlarm as a
   * double.
   */
  private void updateSyncAlarm() {
    SettingManager sm =
        SettingManager.getInstance(getApplicationContext());
    if (sm.isAutoSyncEnabled()) {
      writeLog("setting  the sync time step");
      int delay = 24 * sm.getSyncIntervalDays();
      sm.setSyncAlarm((double) delay);
      sm.setSyncAlarmEnabled(true);
    } else {
      writeLog("cancel sync alarm");
      sm.cancelSyncAlarm();
      sm.setSyncAlarmEnabled(false);      
    }
  }  
  
  @Override
  public void onCreate(Bundle savedInstanceState) {    
    super.onCreate(savedInstanceState);
    writeLog("oncreate");
    screen = buildPreferenceScreen();
    this.setPreferenceScreen(screen);
    // The result is set before anything is clicked, so the caller sees 1 unless a later call
    // changes it.
    setResult(1);
    
    NotificationManager m =
        (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
    // Clears notification id 2 every time the list opens.
    m.cancel(2);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 0 is handled, and only RESULT_OK posts message 5; other codes and results
    // are ignored.
    switch (requestCode) {               
      case 0:
        if (resultCode == AccountList.RESULT_OK) {
          handler.sendEmptyMessage(5);
        }
        break;
    }
  }     
  
  @Override
  public void onStart() {
    super.onStart();
    writeLog("onstart");
  }  
  
  static private void writeLog(String log) {
    // logging is disabled
  }
  
  public static void logMessage(String message) {
    writeLog(message);
  }
  
  /**
   * Static accessors let code outside the class reach the private fields and setup methods of a
   * passed-in instance; setScreen returns the screen it stored.
   */
  public static Handler getHandler(AccountList list) {
    return list.handler;
  }
  
  public static void setupChangeAccount(AccountList list, Preference pref) {
    list.setupChangeAccount(pref);
  }
  
  public static void setupLogin(AccountList list, Preference pref) {
    list.setupLogin(pref);
  }
  
  public static void setupRegister(AccountList list, Preference pref) {
    list.setupRegister(pref);
  }
  
  public static void setupLogout(AccountList list, Preference pref) {
    list.setupLogout(pref);
  }
  
  public static Preference getLoginPref(AccountList list) {
    return list.loginPref;
  }
  
  public static Preference getRegisterPref(AccountList list) {
    return list.registerPref;
  }
  
  public static PreferenceScreen addCurrentAccount(AccountList list, PreferenceScreen screen) {
    return list.addCurrentAccount(screen);
  }
  
  public static PreferenceScreen removeCurrentAccountPreference(AccountList list, PreferenceScreen screen) {
    return list.removeCurrentAccountPreference(screen);
  }
  
  public static PreferenceScreen getScreen(AccountList list) {
    return list.screen;
  }
  
  public static PreferenceScreen setScreen(AccountList list, PreferenceScreen screen) {
    list.screen = screen;
    return list.screen;
  }
  
}
