/*
 * Shows a log feedback screen without a title bar, wiring the content text, privacy link, cancel
 * and send controls to separate listener classes and recording a show event in the statistics.
 * uploadLogs sends the "Logs" string extra of the launching intent through an InternetConnection
 * built in onCreate and returns its code. The static accessors let those listeners reach this
 * activity's context and store a dialog, and leaving the screen finishes it.
 */
package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.InternetConnection;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary.StatisticsData;

import unnamed.LogFeedBackCloseListener;
import unnamed.LogFeedBackPrivacyDialogListener;
import unnamed.LogFeedBackPrivacyListener;
import unnamed.SendLogClickListener;

public class LogFeedBackActivity extends Activity {
    private TextView crashContentView;
    private TextView privacyUrlView;
    private Button sendButton, cancelButton;
    private Context context;
    private InternetConnection conn;
    private Dialog dialog;
    
    /**
     * Returns the context set in onCreate, which is this activity itself.
     */
    public static Context getActivityContext(LogFeedBackActivity bfbActivity) {
        return bfbActivity.context;
    }
 
    /**
     * Stores the dialog on the activity and returns that same object.
     */
    public static Dialog setDialog(LogFeedBackActivity bfbActivity, Dialog dialog1) {
        bfbActivity.dialog = dialog1;
        return bfbActivity.dialog;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        conn = new InternetConnection(context, Environment.messageTmpXmlPath);

        /*无标题栏*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after requestWindowFeature, which Android accepts only before content is set.
        setContentView(R.layout.log_feedback);

        // 对界面控件进行绑定
        bindViews();

        StatisticsData.getInstance(context).recordLogFeedbackShow();
    }

    private void bindViews() {
        crashContentView = (TextView) findViewById(R.id.tv_crash_content);
        crashContentView.setOnClickListener(new LogFeedBackPrivacyListener(this));

        privacyUrlView = (TextView) findViewById(R.id.txtview_privacy_url_log_feedback);
        privacyUrlView.setOnClickListener(new LogFeedBackPrivacyDialogListener(this));

        cancelButton = (Button) findViewById(R.id.btn_cancle_log_feedback);
        cancelButton.setOnClickListener(new LogFeedBackCloseListener(this));  
        
        sendButton = (Button) findViewById(R.id.btn_send_log_feedback);
        sendButton.setOnClickListener(new SendLogClickListener(this));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Finishing here closes the screen when the user leaves it, for example with Home.
        this.finish();
    }

    public int uploadLogs() {
        // conn exists only after onCreate; a missing "Logs" extra passes null to sendLogs.
        return conn.sendLogs(getIntent().getStringExtra("Logs"));
    }
}
