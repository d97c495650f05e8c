/*
 * Guide page for switching the phone book feature on. Tapping the row goes to a toggle listener,
 * and the Done button goes to a done listener. The radio image's tag holds the drawable id it
 * shows, so the state can be read from the tag. onResume resets both tag and image from
 * SettingManager.isDianHuaEnabled.
 */
package com.sohu.inputmethod.settings.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;

import unnamed.DianHuaDoneListener;
import unnamed.DianHuaRadioToggleListener;

/**
 * 打开电话本页面。
 */
public class MiGuideDianHua extends Activity {

	private ImageView radioView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mi_guide_dianhua);
		LinearLayout openDianHua = (LinearLayout) findViewById(R.id.ll_opendianhua);
		this.radioView = (ImageView) findViewById(R.id.iv_radio);
		// The tag is set before any listener is attached, so it always holds a drawable id.
		this.radioView.setTag(Integer.valueOf(R.drawable.radio_unselected));
		openDianHua.setOnClickListener(new DianHuaRadioToggleListener(this));
		findViewById(R.id.tv_done).setOnClickListener(new DianHuaDoneListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tag and image are updated together each time the page resumes, so they match the
		// stored setting.
		if(SettingManager.getInstance(this).isDianHuaEnabled()) {
			this.radioView.setTag(Integer.valueOf(R.drawable.radio_selected));
			this.radioView.setImageResource(R.drawable.radio_selected);
		} else {
			this.radioView.setTag(Integer.valueOf(R.drawable.radio_unselected));
			this.radioView.setImageResource(R.drawable.radio_unselected);
		}
	}
	
	public static ImageView getRadioView(MiGuideDianHua arg0) {
		return arg0.radioView;
	}
}
