package com.evrovan.inputmethod.mi;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import java.lang.reflect.Method;

public class BasePreferenceActivity extends PreferenceActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// getActionBar is looked up by reflection; any failure, including a null action bar,
			// is caught and logged so the screen still opens.
			Method actionBarMethod = getClass().getMethod("getActionBar");
			if (actionBarMethod!=null) {
				ActionBar actionBar = (ActionBar) actionBarMethod.invoke(this);
			    actionBar.setHomeButtonEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The home button closes this screen; all other items go to the default handling.
		case android.R.id.home:
		    finish();
		    break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
}
