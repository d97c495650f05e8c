/*
 * Shows a registration form for username, password, confirmation, phone and email domain. It
 * checks the input locally and passes progress callbacks from background work to the UI thread
 * through RegisterHandler messages. Helper listener classes reach the private fields through the
 * static get and set methods. On a configuration change it saves the typed values and rebuilds the
 * views, and it cancels all background requests when the user leaves while a request is set.
 */
package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import unnamed.RegisterCancelListener;
import unnamed.RegisterHandler;
import unnamed.RegisterConfirmListener;
import unnamed.UsernameFocusListener;
import unnamed.PasswordFocusListener;
import unnamed.RegisterSubmitClickListener;
import unnamed.RegisterCloseListener;
import unnamed.ByteLengthFilter;
import unnamed.RegisterController;
import unnamed.CustomProgressDialog;

/**
 * User register class
 */
public class RegisterActivity extends Activity implements
    ForegroundWindowListener {
    private static final String TAG = "RegisterActivity";
    
    /**
     * Not created here; other classes set it through setRegisterController.
     */
    private RegisterController registerController;

    private CustomProgressDialog waitDialog;
    private AlertDialog alertDialog;

    /**
     * Shared dialog listener that helper code gets through getDialogClickListener.
     */
    private DialogInterface.OnClickListener dialogClickListener =
        new RegisterCancelListener(this);

    private EditText usernameField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private EditText phoneField;
    private Spinner emailSpinner;

    /**
     * Set from outside through setRequest. Being non-null is the only condition onUserLeaveHint
     * checks before cancelling background work.
     */
    private Request request;

    /**
     * Cached form values. They survive a view rebuild and are written back into the fields by
     * initViews. Helpers can also set them.
     */
    private String usernameText;
    private String passwordText;
    private String confirmPasswordText;
    private String phoneText;
    private String emailText;
    /**
     * Spinner position restored by initViews; it is only updated in onConfigurationChanged.
     */
    private int emailPosition = 0;

    /**
     * Created in onCreate and reused by showToast, so a new message replaces the text of the
     * current toast instead of stacking a new one.
     */
    private Toast toast;

    private Handler messageHandler = new RegisterHandler(this);
    
    
    /**
     * Static bridge so helper classes can run the private validation.
     */
    static public int validateForm(RegisterActivity activity, String username, String password, String confirmPwd) {
        return activity.validateForm(username, password, confirmPwd);
    }

    /**
     * Validate form and return error code
     *
     * @return 3 when the form can be submitted, 4 when the passwords
     *         differ, 5 otherwise
     */
    private int validateForm(String username, String password,
                             String confirmPwd) {
        // Starts as 5 and changes only when username and password are non-blank and confirmPwd is
        // non-null. For confirmPwd that null check is the only test, so an empty confirmation
        // gives 4 through the equals check. For example, ("abcd","secret1","secret1") gives 3,
        // ("abcd","secret1","x") gives 4, and ("Abcd","secret1","secret1") stays 5 because the
        // username fails.
        int errorCode = 5;

        if (username != null && !username.equals("") && !username.trim()
            .equals("") && password != null && !password.equals("")
            && !password.trim().equals("") && confirmPwd != null && !password
            .equals("") && !password.trim().equals("")) {
            if (!password.equals(confirmPwd)) {
                errorCode = 4;
            } else {
                if (isValidUsername(username) && isValidPassword(password)) {
                    errorCode = 3;
                }
            }
        }

        return errorCode;
    }
    
    static public AlertDialog getAlertDialog(RegisterActivity activity) {
        return activity.alertDialog;
    }
    
    static public AlertDialog setAlertDialog(RegisterActivity activity, AlertDialog alertDialog) {
        return activity.alertDialog = alertDialog;
    }
    
    static public Request setRequest(RegisterActivity activity, Request request) {
        return activity.request = request;
    }

    static public String setUsernameText(RegisterActivity activity, String usernameText) {
        return activity.usernameText = usernameText;
    }
    
    static public RegisterController setRegisterController(RegisterActivity activity, RegisterController registerController) {
        return activity.registerController = registerController;
    }
    
    static public void showMessage(RegisterActivity activity, CharSequence message) {
        activity.showToast(message);
    }

    /**
     * Show message in a toast
     *
     * @param message to show
     */
    private void showToast(CharSequence message) {
        if (toast != null) {
            
            // Below API 11 the current toast is cancelled before it is reused
            if(Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB)
            {
                toast.cancel();
                }

            // The duration is reset to short each time, even though onCreate built the toast as
            // long.
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(message);
            toast.show();
        } else {
            // Only reached if no toast exists yet; onCreate normally creates one first.
            toast = Toast.makeText(getApplicationContext(),
                                   message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private boolean isValidUsername(String username) {
        boolean res = false;

        // Accepts 4 to 16 chars. The first char must be lowercase, and every char must be a
        // lowercase letter, digit, '_', '-' or '.'. res becomes true only when the last index
        // passes, so any break leaves false. For example, "a_b1" gives true and "1abc" stops at
        // index 0. Character.isLowerCase also accepts non-ASCII lowercase letters.
        if (username != null
            && (username.length() >= 4) && (username
                .length() <= 16)) {
            for (int i = 0; i < username.length(); ++i) {
                // The first character must be a lowercase letter
                if ((i == 0) && (!Character.isLowerCase(username.charAt(i)))) {
                    break;
                }

                if ((Character.isLowerCase(username.charAt(i)))
                    || (Character.isDigit(username.charAt(i)))
                    || (username.charAt(i) == '_')
                    || (username.charAt(i) == '-')
                    || (username.charAt(i) == '.')) {
                    if (i == (username.length() - 1)) {
                        res = true;
                    }

                    continue;
                } else {
                    break;
                }
            }
        }

        return res;
    }

    static public Handler getMessageHandler(RegisterActivity activity) {
        return activity.messageHandler;
    }

    private boolean isValidPassword(String password) {
        boolean res = false;

        // Accepts 6 to 16 chars, each a Unicode letter or digit, '-' or '_'. As in
        // isValidUsername, only reaching the last index sets true. For example, "abc-12" passes
        // and "abc 12" breaks at the space.
        if (password != null && password.length() >= 6
            && password.length() <= 16) {

            for (int i = 0; i < password.length(); i++) {
                if ((Character.isLetterOrDigit(password.codePointAt(i))
                    || password.charAt(i) == '-' || password.charAt(i) == '_')) {
                    if (i == (password.length() - 1)) {
                        res = true;
                    }
                    continue;
                } else {
                    break;
                }

            }
        }

        return res;
    }

    static public Request getRequest(RegisterActivity activity) {
        return activity.request;
    }
    
    static public String setPasswordText(RegisterActivity activity, String passwordText) {
        return activity.passwordText = passwordText;
    }

    static public String setConfirmPasswordText(RegisterActivity activity, String confirmPasswordText) {
        return activity.confirmPasswordText = confirmPasswordText;
    }

    private void logEvent(String message) {
    }
    
    static public String setPhoneText(RegisterActivity activity, String phoneText) {
        return activity.phoneText = phoneText;
    }
    
    /**
     * Goes through ensureWaitDialog, which builds and configures the dialog only on its first
     * call.
     */
    static public void showWaitDialog(RegisterActivity activity) {
        activity.ensureWaitDialog();
    }
    
    static public String setEmailText(RegisterActivity activity, String emailText) {
        return activity.emailText = emailText;
    }
    
    static public CustomProgressDialog getWaitDialog(RegisterActivity activity) {
        return activity.waitDialog;
    }
    
    static public DialogInterface.OnClickListener getDialogClickListener(RegisterActivity activity) {
        return activity.dialogClickListener;
    }
    
    static public RegisterController getRegisterController(RegisterActivity activity) {
        return activity.registerController;
    }

    /**
     * Passed as the limit to ByteLengthFilter on the username field. It is separate from the
     * 16-character check in isValidUsername.
     */
    static private int maxUsernameLength = 41;
    
    static public int getMaxUsernameLength() {
        return maxUsernameLength;
    }


    /**
     * Create the wait dialog if it does not exist yet
     */
    private void ensureWaitDialog() {
        // Lazily created, so later calls keep the same dialog and its settings.
        if (waitDialog == null) {
            waitDialog = SettingManager
                    .getInstance(getApplicationContext())
                    .createProgressDialog(this);
            waitDialog.setIcon(R.drawable.logo);
            waitDialog.setTitle(getString(R.string.title_register));
            waitDialog.setMessage(getString(R.string.msg_wait));
            waitDialog.setCancelable(true);
            waitDialog.setIndeterminate(true);
            // The negative button uses RegisterConfirmListener, a separate listener from
            // dialogClickListener.
            waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.cancel),
                    new RegisterConfirmListener(this));
        }
    }

    static public String getUsernameText(RegisterActivity activity) {
        return activity.usernameText;
    }


    /**
     * Setup widgets
     */
    private void initViews() {
        // Called from onCreate and again from onConfigurationChanged. Inflating the layout again
        // replaces every widget field, which is why the typed values must be saved before this
        // runs.
        setContentView(R.layout.register);
        // Same view id as emailSpinner below; the adapter is attached through this local
        // reference.
        Spinner emailTypesSpinner =
            (Spinner) findViewById(R.id.reg_emails);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
            getApplicationContext(), R.array.signup_emails,
            android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item);
        emailTypesSpinner.setAdapter(adapter);
        
        usernameField = (EditText) findViewById(R.id.reg_username);
        // setFilters replaces any input filters the layout declared for this field.
        InputFilter[] usernameFilter = 
            new InputFilter[] { new ByteLengthFilter(this, maxUsernameLength) };
        usernameField.setFilters(usernameFilter);
        
        passwordField = (EditText) findViewById(R.id.reg_password);
        confirmPasswordField = (EditText) findViewById(R.id.reg_password2);
        phoneField = (EditText) findViewById(R.id.reg_phone);
        emailSpinner = (Spinner) findViewById(R.id.reg_emails);

        // On first creation these values are still null, which TextView shows as empty text.
        usernameField.setText(usernameText);
        passwordField.setText(passwordText);
        confirmPasswordField.setText(confirmPasswordText);
        phoneField.setText(phoneText);
        emailSpinner.setSelection(emailPosition);

        usernameField.setOnFocusChangeListener(new UsernameFocusListener(this));
        passwordField.setOnFocusChangeListener(new PasswordFocusListener(this));

        usernameField.requestFocus();

        Button registerButton =
            (Button) findViewById(R.id.btn_register);
        Button cancelButton =
            (Button) findViewById(R.id.btn_cancel);

        registerButton.setOnClickListener(new RegisterSubmitClickListener(this));
        cancelButton.setOnClickListener(new RegisterCloseListener(this));
    }

    static public String getEmailText(RegisterActivity activity) {
        return activity.emailText;
    }
    
    static public String getPasswordText(RegisterActivity activity) {
        return activity.passwordText;
    }

    static public EditText getUsernameField(RegisterActivity activity) {
        return activity.usernameField;
    }
    
    static public Toast getToast(RegisterActivity activity) {
        return activity.toast;
    }

    static public EditText getPasswordField(RegisterActivity activity) {
        return activity.passwordField;
    }
    
    static public EditText getConfirmPasswordField(RegisterActivity activity) {
        return activity.confirmPasswordField;
    }
    
    static public EditText getPhoneField(RegisterActivity activity) {
        return activity.phoneField;
    }

    
    static public Spinner getEmailSpinner(RegisterActivity activity) {
        return activity.emailSpinner;
    }
    
    static public String getConfirmPasswordText(RegisterActivity activity) {
        return activity.confirmPasswordText;
    }

    static public String getPhoneText(RegisterActivity activity) {
        return activity.phoneText;
    }

    /**
     * Notify registration progress
     *
     * @param percent current progress
     */
    @Override
    public void onResult(int percent) {
        // Codes must match RegisterHandler: 0 shows the wait dialog, 1 the result with its code in
        // arg1 (0 is a network failure), 2 is loading, 6 closes the dialogs. The handler is bound
        // to the UI thread, so these callbacks may be called from any thread.
        Message message = new Message();
        message.what = 1;
        message.arg1 = percent;
        messageHandler.sendMessage(message);
    }

    @Override
    public void onProcessing() {
        messageHandler.sendEmptyMessage(2);
    }

    @Override
    public void onError() {
        // nothing to do
    }

    @Override
    public void onCancel() {
        // nothing to do
    }

    @Override
    public void onFinish() {
        messageHandler.sendEmptyMessage(6);
    }

    @Override
    public void onRequestStarted() {
        messageHandler.sendEmptyMessage(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only runs for configuration changes that the manifest declares this activity handles
        // itself. The activity is not recreated, so the form state has to be kept by hand.
        super.onConfigurationChanged(newConfig);
        logEvent("onConfigurationChanged");

        // Save current states
        usernameText = usernameField.getText().toString();
        passwordText = passwordField.getText().toString();
        confirmPasswordText = confirmPasswordField.getText().toString();
        phoneText = phoneField.getText().toString();
        emailPosition = emailSpinner.getSelectedItemPosition();

        initViews();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Pre-built with the illegal-username text and long duration. showToast later replaces the
        // text and shortens the duration.
        toast =
            Toast.makeText(this, R.string.txt_illegal_username,
                           Toast.LENGTH_LONG);

        initViews();

    }

    @Override
    public void onUserLeaveHint() {
        Log.d(TAG, "[[onUserLeaveHint]]");
        // cancelAll is called on the shared BackgroundService, so it cancels all of its work, not
        // only this activity's request.
        if (request != null) {
            BackgroundService.getInstance(getApplicationContext())
                .cancelAll();
        }
    }
}
