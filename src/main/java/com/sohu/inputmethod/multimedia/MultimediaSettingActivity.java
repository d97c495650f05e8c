/*
 * A preference screen for automatic media download over Wi-Fi and mobile data, opened with the
 * extras describing one pending transfer. On creation it writes missing defaults, inflates the
 * preferences and shows the mobile-data settings entry only when mobile download is allowed. When
 * the screen stops, it reads the saved settings and the active network. It then either sends the
 * pending transfer straight to TransferService, or broadcasts the extras back to
 * MultiMediaTransferReceiver as a new-media event.
 */
package com.sohu.inputmethod.multimedia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;

import unnamed.CheckPreferenceListener;
import unnamed.StatsPreferenceListener;

public class MultimediaSettingActivity extends PreferenceActivity {
 
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mPreferencesEditor;
	
	/**
	 * Extras from the launching intent; onStop and startTransferFromExtras both dereference them,
	 * so the activity expects to be started with extras.
	 */
	private Bundle intentExtras;
	
	private CheckBoxPreference mAllowWifi;
	private CheckBoxPreference mAllowGprs;
	private PreferenceScreen mPreferenceScreen;
	private Preference mGprsSettingsPref;
	
	/**
	 * Static accessor for code holding the activity, such as its preference listeners, to reach
	 * the mobile-data checkbox.
	 */
	public static CheckBoxPreference getGprsPreference(MultimediaSettingActivity activity) {
		return activity.mAllowGprs;
	}
	
    /**
     * Must run after initDefaultPreferences, because findPreference only finds entries once the
     * preference XML has been inflated.
     */
    private void bindPreferences() {
    	mAllowGprs = (CheckBoxPreference) findPreference(
                getResources().getString(R.string.pref_multimedia_input_allow_gprs));
    	mAllowGprs.setOnPreferenceClickListener(new StatsPreferenceListener(this));
    	
		mAllowWifi = (CheckBoxPreference) findPreference(
                getResources().getString(R.string.pref_multimedia_input_allow_wifi));
		mAllowWifi.setOnPreferenceClickListener(new CheckPreferenceListener(this));
		
    }
    
    public static void refreshGprsSettings(MultimediaSettingActivity activity) {
    	activity.updateGprsSettingVisibility();
    }
    
	public static CheckBoxPreference getWifiPreference(MultimediaSettingActivity activity) {
		return activity.mAllowWifi;
	}
	
	private void startTransferFromExtras() {
		String serialNo = intentExtras.getString("multimedia_serial_no");
		Intent intent = new Intent(this, TransferService.class);
		intent.putExtra("action", "com.sohu.inputmethod.multimedia.transferservice.add");
		intent.putExtra("multimedia_serial_no", serialNo);
		intent.putExtra("sogoumessage_item", (Parcelable) intentExtras.getParcelable("sogoumessage_item"));
		intent.putParcelableArrayListExtra("sogoumedia_list", intentExtras.getParcelableArrayList("sogoumedia_list"));
		intent.putExtra("media_list_size", intentExtras.getLong("media_list_size"));
		this.startService(intent);
	}

    /**
     * Adds or removes the mobile-data settings entry so that it appears only when mobile-data
     * download is allowed; it only changes anything when the stored flag and the screen disagree.
     */
    private void updateGprsSettingVisibility() {
        boolean autoDownloadAllowed = mPreferences.getBoolean(
                getString(R.string.pref_multimedia_input_allow_gprs),
                false);
        boolean prefShown = findPreference(
        		getString(R.string.pref_multimedia_input_setting_gprs)) != null;
        if (autoDownloadAllowed && !prefShown) {
        	// mGprsSettingsPref was captured before any removal, which is what lets it be added
        	// back later.
        	mPreferenceScreen.addPreference(mGprsSettingsPref);
        } else if (!autoDownloadAllowed && prefShown) {
        	mPreferenceScreen.removePreference(mGprsSettingsPref);
        }
    }
    
    /**
     * Defaults are written only for missing keys: Wi-Fi on, mobile data off, size limit "500"
     * stored as a string. They are committed before the XML is inflated, so the checkboxes show
     * the stored values.
     */
    public void initDefaultPreferences() {
        String mms_multimedia_wifi = getString(R.string.pref_multimedia_input_allow_wifi);
        if (!mPreferences.contains(mms_multimedia_wifi)) {
        	mPreferencesEditor.putBoolean(mms_multimedia_wifi, true);        	
        }
        
        String mms_multimedia_gprs = getString(R.string.pref_multimedia_input_allow_gprs);
        if (!mPreferences.contains(mms_multimedia_gprs)) {
        	mPreferencesEditor.putBoolean(mms_multimedia_gprs, false);        	
        }
        
        String automaticRetrievalPrefKey = 
                getString(R.string.pref_multimedia_auto_download_limit);
        
        if (!mPreferences.contains(automaticRetrievalPrefKey)) {
            mPreferencesEditor.putString(automaticRetrievalPrefKey,
                    "500");
        }
        mPreferencesEditor.commit();

        addPreferencesFromResource(R.layout.multimedia_setting);
        mPreferenceScreen = getPreferenceScreen();
        
        mGprsSettingsPref = findPreference(getString(R.string.pref_multimedia_input_setting_gprs));

        // Hides the mobile-data entry right away if mobile download is off.
        updateGprsSettingVisibility();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intentExtras = getIntent().getExtras();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mPreferencesEditor = mPreferences.edit();
        initDefaultPreferences();
        bindPreferences();
	}
    
    @Override
    protected void onStop() {
        super.onStop();
        Toast.makeText(this, R.string.multimedia_setting_auto_save, Toast.LENGTH_SHORT).show();
        boolean allowWifi = SettingManager.getInstance(this).isWifiAutoDownload();
        boolean allowGprs = SettingManager.getInstance(this).isGprsAutoDownload();
        long autoLimitSize = SettingManager.getInstance(this).getGprsDownloadLimit();
        // A missing MMS_PART_SIZE counts as 0, which passes any non-negative limit.
        long desLimitSize = intentExtras.getLong("MMS_PART_SIZE", 0);
        ConnectivityManager manager = (ConnectivityManager) getSystemService
		    (Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getState() != null) {
        	// Starts the transfer directly only on a connected network while auto-download is not
        	// blocked.
        	if (activeNetInfo.getState().equals(NetworkInfo.State.CONNECTED) && !SettingManager.getInstance(this).isAutoDownloadBlocked()) {
                if (allowWifi && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                	startTransferFromExtras();
                	finish();
                	return;
                }
                // A negative limit means no cap. Otherwise the part must be strictly smaller, so
                // with a limit of 500 a size of 300 starts the transfer and a size of 500 does
                // not.
                if (allowGprs && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE &&
                		(autoLimitSize < 0 || desLimitSize < autoLimitSize)) {
                	startTransferFromExtras();
                	finish();
                	return;
                }
        	}
        }
        // If neither network path starts the transfer, the extras go back to the receiver as a
        // new-media event so the user is prompted instead.
        Intent readyForNotification = new Intent(this, MultiMediaTransferReceiver.class).
    			setAction("com.sohu.inputmethod.sms.new");
        readyForNotification.putExtras(intentExtras);
        sendBroadcast(readyForNotification);
        finish();
    }

}
