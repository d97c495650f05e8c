package com.evrovan.inputmethod.mi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The input method's settings entry (settingsActivity in method.xml): opens SogouIMESettings and
 * closes itself.
 */
public class SogouIMESettingsLauncher extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, SogouIMESettings.class));
		finish();
	}
}
