/*
 * Shows the about page: applies its theme before the activity is created, then inflates the about
 * layout.
 */
package com.sohu.inputmethod.settings;

import android.app.Activity;
import android.os.Bundle;

import com.evrovan.inputmethod.mi.R;

public class AboutActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // theme resource id of the about page
    setTheme(101515285);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about);
  }
}
