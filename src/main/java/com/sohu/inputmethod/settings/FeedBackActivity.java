/*
 * Collects a feedback text and contact details, then reports the progress of sending them. A
 * separate listener class handles the commit click. Network callbacks from the
 * ForegroundWindowListener interface are forwarded as numbered messages to a Handler, which drives
 * the progress dialog and toasts. The listeners and handler live in other classes, so they reach
 * the activity's private state through static getters and setters that take the activity as their
 * first argument.
 */
package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

import unnamed.FeedBackClickListener;
import unnamed.FeedBackHandler;
import unnamed.FeedBackCommitListener;
import unnamed.FeedBackDismissListener;
import unnamed.FeedBackLengthFilter;
import unnamed.FeedbackRequest;
import unnamed.CustomProgressDialog;

/**
 * 反馈信息
 */
public class FeedBackActivity extends Activity implements ForegroundWindowListener {
	private EditText feedbackInput;
	private EditText contactInput;
	private Button commitButton;
	private String feedbackContent;
	private String contactInfo;
	private Request request;
	private CustomProgressDialog progressDialog;
	private AlertDialog alertDialog;
	/**
	 * Passed to the input filter on the feedback box in onCreate, and exposed through
	 * getMaxLength.
	 */
	private static int maxLength = 501;  // 最大输入字数
	private FeedbackRequest task;
	
	/**
	 * 弹出对话框中点击取消操作的响应
	 */
	private DialogInterface.OnClickListener cancelListener = new FeedBackClickListener(this);

    /**
     * One Toast is kept and reused, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast;
    
	/**
	 * 显示消息
	 * 
	 * @param message 待处理消息
	 */
	private void displayToast(CharSequence message) {
        if (toast != null) {
        	toast.cancel();
        	toast.setDuration(Toast.LENGTH_SHORT);
        	toast.setText(message);
        	toast.show();
        } else {
        	toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        	toast.show();
        }
    }

	/**
	 * 显示日志
	 */
	private void logText(String text) {
	}
	
	/**
	 * HandlerMessage Handler
	 */
	private Handler handler = new FeedBackHandler(this);
    
	/**
	 * 初始化消息显示框
	 */
	private void initProgressDialog() {
		// Created lazily, once; later calls reuse the same dialog with its title, icon, wait
		// message and cancel button.
		if (progressDialog == null) {
			progressDialog = SettingManager.getInstance(getApplicationContext()).createProgressDialog(this);
			progressDialog.setTitle(getResources().getString(R.string.title_feedback));
			progressDialog.setIcon(R.drawable.logo);
			progressDialog.setMessage(getResources().getString(R.string.msg_wait));
			// The back key cannot dismiss it, so the negative button added next is the user's way
			// to close it.
			progressDialog.setCancelable(false);
			// -2 is DialogInterface.BUTTON_NEGATIVE, the slot used for the cancel button.
			progressDialog.setButton(-2, getResources().getString(R.string.cancel), new FeedBackDismissListener(this));
		}
	}

	/**
	 * @see android.app.Activity
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView, so the views inflated
		// afterwards use it.
		setTheme(101515285);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		feedbackInput = (EditText) findViewById(R.id.feedback); 
        InputFilter[] filters = {new FeedBackLengthFilter(this, maxLength)};
        feedbackInput.setFilters(filters); 
        
		contactInput = (EditText) findViewById(R.id.contact);
		commitButton = (Button) findViewById(R.id.feedback_commit);
		commitButton.setOnClickListener(new FeedBackCommitListener(this));
	}
	
	/**
	 * @see android.app.Activity
	 */
	@Override
	public void onUserLeaveHint() {
		Log.d("FeedBackActivity", "[[onUserLeaveHint]]");
		// Background work is cancelled only once a request has been recorded through setRequest.
		// Leaving before that point does nothing beyond logging.
		if (request != null) {
			BackgroundService.getInstance(getApplicationContext()).cancelAll();
		}
	}

	/**
	 * @see com.sohu.inputmethod.settings.internet.ForegroundWindowListener
	 */
	@Override
	public void onResult(int percent) {
		// The percentage travels in arg1 under message code 3, so the handler must read arg1 for
		// that code.
		Message msg = new Message();
		msg.what = 3;
		msg.arg1 = percent;

        handler.sendMessage(msg);
	}

	/**
	 * @see com.sohu.inputmethod.settings.internet.ForegroundWindowListener
	 */
	@Override
	public void onProcessing() {
		handler.sendEmptyMessage(4);
	}

	/**
	 * @see com.sohu.inputmethod.settings.internet.ForegroundWindowListener
	 */
	@Override
	public void onError() {
	}

	/**
	 * @see com.sohu.inputmethod.settings.internet.ForegroundWindowListener
	 */
	@Override
	public void onFinish() {
		// Codes sent to the handler are 0 for started, 4 for processing, 3 for progress and 1 for
		// finished; onError and onCancel send nothing.
		handler.sendEmptyMessage(1);
	}

	/**
	 * @see com.sohu.inputmethod.settings.internet.ForegroundWindowListener
	 */
	@Override
	public void onCancel() {
	}

	/**
	 * @see com.sohu.inputmethod.settings.internet.ForegroundWindowListener
	 */
	@Override
	public void onRequestStarted() {
		handler.sendEmptyMessage(0);
	}
	
	public static int getMaxLength() {
		return maxLength;
	};

	public static Toast getToast(FeedBackActivity obj) {
		return obj.toast;
	}
	
	/**
	 * The input boxes and button are assigned in onCreate, so these getters return null before it
	 * runs.
	 */
	public static EditText getFeedbackInput(FeedBackActivity obj) {
		return obj.feedbackInput;
	}
	
	public static EditText getContactInput(FeedBackActivity obj) {
		return obj.contactInput;
	}
	
	public static String getFeedbackContent(FeedBackActivity obj) {
		return obj.feedbackContent;
	}
	
	public static String setFeedbackContent(FeedBackActivity obj, String content) {
		obj.feedbackContent = content;
		return content;
	}
	
	public static String getContactInfo(FeedBackActivity obj) {
		return obj.contactInfo;
	}
	
	public static String setContactInfo(FeedBackActivity obj, String contact) {
		obj.contactInfo = contact;
		return contact;
	}
	
	public static Request getRequest(FeedBackActivity obj) {
		return obj.request;
	}
	
	public static Request setRequest(FeedBackActivity obj, Request request) {
		obj.request = request;
		return request;
	}
	
	public static CustomProgressDialog getProgressDialog(FeedBackActivity obj) {
		return obj.progressDialog;
	}

	public static Handler getHandler(FeedBackActivity obj) {
		return obj.handler;
	}

	public static DialogInterface.OnClickListener getCancelListener(FeedBackActivity obj) {
		return obj.cancelListener;
	}

	public static AlertDialog getAlertDialog(FeedBackActivity obj) {
		return obj.alertDialog;
	}
	
	public static AlertDialog setAlertDialog(FeedBackActivity obj, AlertDialog alert) {
		obj.alertDialog = alert;
		return alert;
	}
	
	public static FeedbackRequest getTask(FeedBackActivity obj) {
		return obj.task;
	}
	
	public static FeedbackRequest setTask(FeedBackActivity obj, FeedbackRequest task) {
		obj.task = task;
		return task;
	}
	
	/**
	 * Lets outside classes build the progress dialog; repeated calls reuse the dialog, because
	 * initProgressDialog creates it only once.
	 */
	public static void triggerProgressDialog(FeedBackActivity obj) {
		obj.initProgressDialog();
	}
	
	public static void showText(FeedBackActivity obj, String text) {
		obj.logText(text);
	}
	
	/**
	 * Shows the message as a short toast, replacing any toast already on screen.
	 */
	public static void showMessage(FeedBackActivity obj, CharSequence message) {
		obj.displayToast(message);
	}
}
