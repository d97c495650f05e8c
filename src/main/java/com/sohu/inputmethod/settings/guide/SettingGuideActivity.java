/*
 * Walks the user through two setup steps for the input method, enabling it and then making it the
 * default, and records statistics about the walk-through. updateStepButtons reads
 * Environment.checkSelected and checkDefault and enables exactly one of the three step buttons; it
 * runs on create, on every resume and through refreshButtonsOf. A receiver for input-method-change
 * broadcasts is registered in onCreate and unregistered in onDestroy. Elapsed guide time is stored
 * once, at whichever of onUserLeaveHint or onDestroy comes first. The step counter, back-key flag
 * and instance are static, so every instance of the activity shares them.
 */
package com.sohu.inputmethod.settings.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

import unnamed.SettingGuideHandler;
import unnamed.SelectClickListener;
import unnamed.SetDefaultImeClickListener;
import unnamed.OkClickListener;
import unnamed.ImeStateReceiver;

public class SettingGuideActivity extends Activity {

	private RelativeLayout settings1Layout;
	private RelativeLayout settings3Layout;

	private InputMethodManager inputMethodManager;

	// sogou_settingguide_dialogmessage
	public AlertDialog loadingDialog = null;

	private TextView step1Button;
	private TextView step2Button;
	private TextView okButton;

	// 向导用时统计
	private long startTime;
	private long durationMillis;
	/**
	 * Static, so the value survives the activity being recreated; setStep, incrementStep and
	 * getStep read and write it.
	 */
	private static int step = 0;
	private int screenSize;
	/**
	 * Set to false by updateStepButtons only once both setup steps are done, after which onKeyDown
	 * ignores the back key.
	 */
	private static boolean backEnabled = true;

	/**
	 * Built with a reference to this activity when the object is constructed, before onCreate
	 * runs.
	 */
	private BroadcastReceiver receiver = new ImeStateReceiver(this);

	public Handler handler = new SettingGuideHandler(this);
	/**
	 * Set at the end of onCreate and cleared in onDestroy of any instance.
	 */
	public static SettingGuideActivity instance;

	public static int setStep(final int s) {
		step = s;
		return s;
	}

	/**
	 * Three states: not selected leaves only step 1 enabled with back allowed; selected but not
	 * default leaves only step 2 enabled with back allowed; selected and default leaves only OK
	 * enabled with back blocked. The enabled button gets the highlighted background and white
	 * text, and the disabled ones get the plain background and deep grey.
	 */
	private void updateStepButtons() {

		if (!Environment.checkSelected(getApplicationContext())) {

			step1Button.setText(R.string.txt_setting_guide_step_1_button);
			step1Button.setTextColor(this.getApplication().getResources().getColor(R.color.white));
			step1Button.setEnabled(true);
			step1Button.setBackgroundResource(R.drawable.guide_item_selected_bg);

			step2Button.setText(R.string.txt_setting_guide_step_2_button);
			step2Button.setEnabled(false);
			step2Button.setBackgroundResource(R.drawable.guide_button_bg);
			step2Button.setTextColor(this.getApplication().getResources()
					.getColor(R.color.deep_grey));

			okButton.setEnabled(false);
			okButton.setBackgroundResource(R.drawable.guide_button_bg);
			okButton.setTextColor(this.getApplication().getResources()
					.getColor(R.color.deep_grey));
			backEnabled = true;
		} else {

			step1Button.setText(R.string.txt_setting_guide_step_1_button_selected);
			step1Button.setEnabled(false);
			step1Button.setBackgroundResource(R.drawable.guide_button_bg);
			step1Button.setTextColor(this.getApplication().getResources()
					.getColor(R.color.deep_grey));

			if (!Environment.checkDefault(getApplicationContext())) {

				step2Button.setText(R.string.txt_setting_guide_step_2_button);
				step2Button.setEnabled(true);
				step2Button.setBackgroundResource(R.drawable.guide_item_selected_bg);
				step2Button.setTextColor(this.getApplication().getResources()
						.getColor(R.color.white));

				okButton.setEnabled(false);
				okButton.setBackgroundResource(R.drawable.guide_button_bg);
				okButton.setTextColor(this.getApplication().getResources()
						.getColor(R.color.deep_grey));
				backEnabled = true;

			} else {

				step2Button.setText(R.string.txt_setting_guide_step_2_button_selected);
				step2Button.setEnabled(false);
				step2Button.setBackgroundResource(R.drawable.guide_button_bg);
				step2Button.setTextColor(this.getApplication().getResources()
						.getColor(R.color.deep_grey));

				okButton.setEnabled(true);
				okButton.setBackgroundResource(R.drawable.guide_item_selected_bg);
				okButton.setTextColor(this.getApplication().getResources()
						.getColor(R.color.white));
				backEnabled = false;

			}
		}

	}

	/**
	 * Post-increment returns the value before the increase, so with step at 2 the call returns 2
	 * and leaves 3.
	 */
	public static int incrementStep() {
		return step++;
	}

	/**
	 * Builds the non-cancelable dialog at most once; it is only created here, not shown.
	 */
	public void createLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new AlertDialog.Builder(this).create();
			final View view = LayoutInflater.from(this).inflate(
					R.layout.progress_dialog_2, null);
			((TextView) view.findViewById(R.id.message))
			.setText(getString(R.string.sogou_settingguide_dialogmessage));
			loadingDialog.setView(view);
			loadingDialog.setCancelable(false);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_guide);
		// 向导用时统计
		startTime = System.currentTimeMillis();

		registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_INPUT_METHOD_CHANGED));

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		step1Button = (TextView) findViewById(R.id.setting_guide_set_selected);
		step1Button.setOnClickListener(new SelectClickListener(this));

		step2Button = (TextView) findViewById(R.id.setting_guide_set_default);
		step2Button.setOnClickListener(new SetDefaultImeClickListener(this));

		okButton = (TextView) findViewById(R.id.setting_guide_ok);
		okButton.setOnClickListener(new OkClickListener(this));

		settings1Layout = (RelativeLayout) findViewById(R.id.guide_settings_1);
		settings3Layout = (RelativeLayout) findViewById(R.id.guide_settings_3);

		// screenSize takes the width in landscape and the height in portrait; for example, a
		// 240x320 portrait screen gives 320.
		final Configuration cfg = getApplicationContext().getResources().getConfiguration();
		final DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenSize = dm.widthPixels;
		} else {
			screenSize = dm.heightPixels;
		}

		// At 320 pixels or less both extra layouts are hidden, so the 240x320 example hides them
		// while an 480x800 portrait screen, giving 800, keeps them.
		if (screenSize <= 320) {

			settings1Layout.setVisibility(View.GONE);
			settings3Layout.setVisibility(View.GONE);
		}

		// Must come after the three buttons are looked up, since updateStepButtons dereferences
		// each of them.
		updateStepButtons();

		createLoadingDialog();
		instance = this;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// 向导用时统计
		if (durationMillis == 0) {
			// Runs only if onUserLeaveHint has not already stored a duration; the milliseconds are
			// saved as a string in the shared statistics object.
			durationMillis = System.currentTimeMillis() - startTime;
			UpgradeDictionary.StatisticsData.getInstance(
					getApplicationContext()).keyboardView = String
					.valueOf(durationMillis);
		}
		if (loadingDialog != null) {
			loadingDialog = null;
		}
		if (instance != null) {
			instance = null;
		}
		if (handler != null) {
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Every back press is counted, even when it is then ignored.
			UpgradeDictionary.StatisticsData.getInstance(getApplicationContext()).backKeyCount++;
			// When both steps are done, super is skipped and false is returned, so the back key
			// does not leave the guide.
			if (backEnabled) {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Refreshing before super.onResume picks up changes made in system settings while the
		// guide was in the background, such as enabling the input method.
		updateStepButtons();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onUserLeaveHint() {
		// Counted each time the user leaves; the duration is recorded only on the first call,
		// because durationMillis is non-zero afterwards.
		UpgradeDictionary.StatisticsData.getInstance(getApplicationContext()).userLeaveHintCount++;
		// 离开界面时若尚未记录，则记录向导累积时长
		if (durationMillis == 0) {
			durationMillis = System.currentTimeMillis() - startTime;
			UpgradeDictionary.StatisticsData.getInstance(
					getApplicationContext()).keyboardView = String
					.valueOf(durationMillis);
		}
		super.onUserLeaveHint();
	}

	/**
	 * Static accessors expose a guide instance's private manager and button refresh to code
	 * outside the class.
	 */
	public static InputMethodManager getInputMethodManagerOf(
			final SettingGuideActivity guide) {
		return guide.inputMethodManager;
	}

	public static int getStep() {
		return step;
	}

	public static void refreshButtonsOf(final SettingGuideActivity guide) {
		guide.updateStepButtons();
	}

}
