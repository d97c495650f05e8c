/*
 * On a click, reads the account and password, shows a wait dialog, and runs LoginTask.login on a
 * new thread. The result code is posted to a main-looper handler whose handleMessage closes the
 * dialog and acts on the code. The account, password and task fields are written in onClick before
 * the thread starts. handleMessage reads them back, so together they carry one attempt's state
 * across both threads.
 */
package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.R;

import unnamed.LoginTask;

/**
 * The sign-in screen: an account (user name and e-mail domain, as registered) and its password,
 * checked by the server (LoginTask). Logged in, the account is kept in the settings and the screen
 * closes with RESULT_OK, so that the screen that opened it goes on with what needed the login.
 */
public class LoginActivity extends Activity implements View.OnClickListener, Runnable, Handler.Callback {
    private EditText accountField;
    private EditText passwordField;
    private ProgressDialog waitDialog;
    private LoginTask task;
    private String account;
    private String password;
    /**
     * Bound to the main looper so that handleMessage runs on the UI thread, where dialogs, toasts
     * and finish must be called.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_login);
        setContentView(R.layout.login);
        accountField = (EditText) findViewById(R.id.login_account);
        passwordField = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The account is trimmed but the password is not, so spaces in a password count.
        account = accountField.getText().toString().trim();
        password = passwordField.getText().toString();
        if (account.length() == 0 || password.length() == 0) {
            Toast.makeText(this, R.string.txt_illegal_username_password, Toast.LENGTH_SHORT).show();
            return;
        }
        // Indeterminate and not cancelable, so the back key cannot dismiss the dialog while the
        // login is running.
        waitDialog = ProgressDialog.show(this, getString(R.string.title_login), getString(R.string.msg_wait), true, false);
        task = new LoginTask(account, password, getApplicationContext());
        // The activity is its own Runnable; login runs on this thread so the network call stays
        // off the main thread.
        new Thread(this).start();
    }

    /**
     * Logs in off the main thread and hands the result to the handler.
     */
    @Override
    public void run() {
        // The login result travels in arg1, the only field handleMessage reads.
        handler.obtainMessage(0, task.login(), 0).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        switch (msg.arg1) {
            // Code 10 means success: the flag, account and password are stored and written by
            // commit. setResult comes before finish so the opening screen receives RESULT_OK.
            case 10:
                SettingManager settings = SettingManager.getInstance(getApplicationContext());
                settings.setFlag(true);
                settings.setAccountId(account);
                settings.setPassword(password);
                settings.commit();
                setResult(RESULT_OK);
                finish();
                break;
            case 11:
                // The task's own error text is preferred, with a generic message when it is null.
                String error = task.getErrorMessage();
                if (error != null) {
                    Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.msg_login_error, Toast.LENGTH_LONG).show();
                }
                break;
            // Code 1 gets its own message; every other code, unknown ones included, falls through
            // to the network-failure text.
            case 1:
                Toast.makeText(this, R.string.msg_new_sw, Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, R.string.msg_internet_fail, Toast.LENGTH_LONG).show();
                break;
        }
        return true;
    }
}
