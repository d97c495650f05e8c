/*
 * Lets the user choose which sound pairs, named by the preference keys such as z/zh and n/l, are
 * matched loosely, plus a master switch for all of them. saveFuzzyStatus packs the twelve pair
 * checkboxes into one 12-bit integer whenever the screen is left, paused or destroyed. The same
 * save also marks the settings as changed and updates a statistics flag. When the screen opens or
 * resumes with a stored value of zero, every box is cleared; otherwise the boxes stay as the
 * preference screen loaded them.
 */
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

import unnamed.FuzzyCodeToggleListener;
import unnamed.FuzzyCodeZZhUncheckListener;
import unnamed.FuzzyCodeCChUncheckListener;
import unnamed.FuzzyCodeSShUncheckListener;
import unnamed.FuzzyCodeNLUncheckListener;
import unnamed.FuzzyCodeHFUncheckListener;
import unnamed.FuzzyCodeRLUncheckListener;
import unnamed.FuzzyCodeKGUncheckListener;
import unnamed.FuzzyCodeAngAnUncheckListener;
import unnamed.FuzzyCodeEngEnUncheckListener;
import unnamed.FuzzyCodeIngInUncheckListener;
import unnamed.FuzzyCodeIangIanUncheckListener;
import unnamed.FuzzyCodeUangUanUncheckListener;

/**
 * 模糊音设置页面
 */
public class FuzzyCodeSettings extends PreferenceActivity {
	/**
	 * One checkbox per sound pair, plus allFuzzy as the master switch. All are looked up in
	 * onCreate and are null until then.
	 */
	private CheckBoxPreference allFuzzy, zhZh, cCh, sSh, nL, hF, rL, kG, angAn, engEn, ingIn, iangIan, uangUan;
	/**
	 * Twelve set bits, one per pair; this whole value is stored while the master switch is on.
	 */
	private static int allFuzzyFlags = 0xFFF;

	public static CheckBoxPreference getAllFuzzyPreference(FuzzyCodeSettings obj) {
		return obj.allFuzzy;
	}
	
	/**
	 * 持久化模糊音配置信息
	 */
	private void saveFuzzyStatus() {
		// Bit layout: z/zh is bit 0, c/ch 1, s/sh 2, n/l 3, h/f 4, r/l 5, k/g 6, ang/an 7, eng/en
		// 8, ing/in 9, iang/ian 10 and uang/uan 11. For example, z/zh and n/l checked with the
		// master switch off give 0x1 | 0x8 = 0x9.
		int fuzzyCodeSettingsStatus = 0;
		// With the master switch on, the individual boxes are ignored and 0xFFF is stored whatever
		// their states.
		if (allFuzzy != null && allFuzzy.isChecked()) {
			fuzzyCodeSettingsStatus = allFuzzyFlags;
		} else {
			if (zhZh != null && zhZh.isChecked()) {
				fuzzyCodeSettingsStatus |= 0x1;
			}
			if (cCh != null && cCh.isChecked()) {
				fuzzyCodeSettingsStatus |= 0x1<<1;
			}
			if (sSh != null && sSh.isChecked()) {
				fuzzyCodeSettingsStatus |= 0x1<<2;
			}
			if (nL != null && nL.isChecked()) {
				fuzzyCodeSettingsStatus |= 0x1<<3;
			}
			if (hF != null && hF.isChecked()) {
				fuzzyCodeSettingsStatus |= 0x1<<4;
			}
			if (rL != null && rL.isChecked()) {
				fuzzyCodeSettingsStatus |= 0x1<<5;
			}
			if (kG != null && kG.isChecked()) {
				fuzzyCodeSettingsStatus |= 0x1<<6;
			}
			if (angAn != null && angAn.isChecked()) {
				fuzzyCodeSettingsStatus |= 0x1<<7;
			}
			if (engEn != null && engEn.isChecked()) {
				fuzzyCodeSettingsStatus |= 0x1<<8;
			}
			if (ingIn != null && ingIn.isChecked()) {
				fuzzyCodeSettingsStatus |= 0x1<<9;
			}
			if (iangIan != null && iangIan.isChecked()) {
				fuzzyCodeSettingsStatus |= 0x1<<10;
			}
			if (uangUan != null && uangUan.isChecked()) {
				fuzzyCodeSettingsStatus |= 0x1<<11;
			}
		}

		SharedPreferences preferences = this.getPreferenceManager().getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(this.getResources().getString(R.string.pref_fuzzy_status), fuzzyCodeSettingsStatus);
		// The changed flag is set on every save, even when the status equals the one already
		// stored.
		editor.putBoolean(this.getResources().getString(R.string.pref_setting_changed), true);  // 配置信息已更改
		// commit writes synchronously, so the values are stored before the activity moves on.
		editor.commit();  // 提交修改
		
		// The statistics flag is true exactly when the stored value is non-zero, that is, when the
		// master switch or any pair is on.
		UpgradeDictionary.StatisticsData.getInstance(getApplicationContext()).fuzzyCodeEnabled = (fuzzyCodeSettingsStatus != 0);
	}
	
	/**
	 * 设置所有模糊音状态
	 */
	public void setAllChecked(boolean isChecked) {
		// Calls every pair box without null checks, so it may run only after onCreate has found
		// all twelve. allFuzzy itself is not touched here.
		zhZh.setChecked(isChecked);
		cCh.setChecked(isChecked);
		sSh.setChecked(isChecked);
		nL.setChecked(isChecked);
		hF.setChecked(isChecked);
		rL.setChecked(isChecked);
		kG.setChecked(isChecked);
		angAn.setChecked(isChecked);
		engEn.setChecked(isChecked);
		ingIn.setChecked(isChecked);
		iangIan.setChecked(isChecked);
		uangUan.setChecked(isChecked);
	}

	/**
	 * @see android.preference.PreferenceActivity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so the preferences inflated afterwards use
        // it.
        setTheme(101515285);

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.fuzzycodesettings);
        
        allFuzzy = (CheckBoxPreference) findPreference(this.getResources().getString(R.string.pref_all_fuzzy));
        allFuzzy.setOnPreferenceChangeListener(new FuzzyCodeToggleListener(this));
        
        zhZh = (CheckBoxPreference) findPreference(this.getResources().getString(R.string.pref_fuzzy_z_zh));
        zhZh.setOnPreferenceChangeListener(new FuzzyCodeZZhUncheckListener(this));
        
        cCh = (CheckBoxPreference) findPreference(this.getResources().getString(R.string.pref_fuzzy_c_ch));
        cCh.setOnPreferenceChangeListener(new FuzzyCodeCChUncheckListener(this));
        
        sSh = (CheckBoxPreference) findPreference(this.getResources().getString(R.string.pref_fuzzy_s_sh));
        sSh.setOnPreferenceChangeListener(new FuzzyCodeSShUncheckListener(this));
        
        nL = (CheckBoxPreference) findPreference(this.getResources().getString(R.string.pref_fuzzy_n_l));
        nL.setOnPreferenceChangeListener(new FuzzyCodeNLUncheckListener(this));
        
        hF = (CheckBoxPreference) findPreference(this.getResources().getString(R.string.pref_fuzzy_h_f));
        hF.setOnPreferenceChangeListener(new FuzzyCodeHFUncheckListener(this));
        
        rL = (CheckBoxPreference) findPreference(this.getResources().getString(R.string.pref_fuzzy_r_l));
        rL.setOnPreferenceChangeListener(new FuzzyCodeRLUncheckListener(this));
        
        kG = (CheckBoxPreference) findPreference(this.getResources().getString(R.string.pref_fuzzy_k_g));
        kG.setOnPreferenceChangeListener(new FuzzyCodeKGUncheckListener(this));
        
        angAn = (CheckBoxPreference) findPreference(this.getResources().getString(R.string.pref_fuzzy_ang_an));
        angAn.setOnPreferenceChangeListener(new FuzzyCodeAngAnUncheckListener(this));
        
        engEn = (CheckBoxPreference) findPreference(this.getResources().getString(R.string.pref_fuzzy_eng_en));
        engEn.setOnPreferenceChangeListener(new FuzzyCodeEngEnUncheckListener(this));
        
        ingIn = (CheckBoxPreference) findPreference(this.getResources().getString(R.string.pref_fuzzy_ing_in));
        ingIn.setOnPreferenceChangeListener(new FuzzyCodeIngInUncheckListener(this));
        
        iangIan = (CheckBoxPreference) findPreference(this.getResources().getString(R.string.pref_fuzzy_iang_ian));
        iangIan.setOnPreferenceChangeListener(new FuzzyCodeIangIanUncheckListener(this));
        
        uangUan = (CheckBoxPreference) findPreference(this.getResources().getString(R.string.pref_fuzzy_uang_uan));
        uangUan.setOnPreferenceChangeListener(new FuzzyCodeUangUanUncheckListener(this));
        
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key reads as 0, so a first launch also clears every box.
        int fuzzyCodeSettingsStatus = sharedPref.getInt(this.getResources().getString(R.string.pref_fuzzy_status), 0);
        // Only the all-clear case is applied here. A non-zero status leaves the boxes as the
        // screen loaded them.
        if (fuzzyCodeSettingsStatus == 0) {  // 全不选
        	allFuzzy.setChecked(false);
        	setAllChecked(false);
        }
	}

	/**
	 * @see android.preference.PreferenceActivity
	 */
	@Override
	public void onUserLeaveHint() {
		// Saving on leave hint, pause and destroy can mean several saves in one exit. Each save
		// recomputes the value from the current boxes, so repeats write the same result.
		saveFuzzyStatus();
		super.onUserLeaveHint();
	}
	
	/**
	 * @see android.preference.PreferenceActivity
	 */
	@Override
	protected void onPause() {
		saveFuzzyStatus();
	    super.onPause();
	}
	
	/**
	 * @see android.preference.PreferenceActivity
	 */
	@Override
	protected void onResume() {
		super.onResume();
        // Re-applies the all-clear rule on return, so a status that became zero while the screen
        // was hidden is shown.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int fuzzyCodeSettingsStatus = sharedPref.getInt(this.getResources().getString(R.string.pref_fuzzy_status), 0);
        if (fuzzyCodeSettingsStatus == 0) {  // 全不选
        	allFuzzy.setChecked(false);
        	setAllChecked(false);
        }
	}

	/**
	 * @see android.preference.PreferenceActivity
	 */
	@Override
	protected void onDestroy() {
		saveFuzzyStatus();
	    super.onDestroy();
	}
}
