package com.evrovan.inputmethod.mi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import unnamed.LauncherDismissListener;
import unnamed.LauncherGuideListener;

/**
 * The app's launcher entry. With the input method enabled it opens the tab screen; otherwise it
 * asks whether to start the setup guide (SettingGuideActivity) and closes on Skip.
 */
public class SogouIMELauncher extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Environment.checkSelected(getApplicationContext())) {
			startActivity(new Intent(this, SogouIMETabActivity.class));
			finish();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.guide_sogou_not_selected)
					.setPositiveButton(R.string.guide_start_ok, new LauncherGuideListener(this))
					.setNegativeButton(R.string.guide_start_skip, new LauncherDismissListener(this))
					.setCancelable(false)
					.show();
		}
	}
}
