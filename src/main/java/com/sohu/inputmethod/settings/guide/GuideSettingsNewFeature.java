package com.sohu.inputmethod.settings.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.ui.IgnoredSystemFontSizeTextView;

/**
 * Guide page for choosing the portrait keyboard. Tapping the T9 or 26-key row swaps the images to
 * mark the choice, enables Next and saves the choice through SettingManager. Next opens
 * MiGuideDianHua for a result, and when that page returns the id R.id.tv_done as its result code,
 * this page finishes too. onResume redraws the selection from the stored keyboard unless
 * skipRestore was set in onCreate. onCreate sets skipRestore by consuming SettingManager's skip
 * flag and clearing it at once, so the skip applies to this instance only.
 */
public class GuideSettingsNewFeature extends Activity implements View.OnClickListener{
	private ImageView t9FirstImage;
    private ImageView t9SecondImage;
    private ImageView pinyinFirstImage;
    private ImageView pinyinSecondImage;
    private IgnoredSystemFontSizeTextView nextView;
    private RelativeLayout t9Layout;
    private RelativeLayout pinyinLayout;
    /**
     * Set only in onCreate and never reset, so while true it skips the redraw on every onResume of
     * this instance.
     */
    private boolean skipRestore = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			// The layout id serves as the request code, and onActivityResult checks for it.
			startActivityForResult(new Intent(this, MiGuideDianHua.class), R.layout.mi_guide_dianhua);
			break;
		case R.id.rl_t9:
			this.t9FirstImage.setImageResource(R.drawable.guide_t9_selected);
			this.pinyinFirstImage.setImageResource(R.drawable.guide_pinyin26);
			this.t9SecondImage.setImageResource(R.drawable.btn_small_circle_selected);
			this.pinyinSecondImage.setImageResource(R.drawable.btn_small_circle_normal);
			// Next becomes usable once a keyboard is chosen; its initial state comes from the
			// layout.
			this.nextView.setEnabled(true);
			this.nextView.setTextColor(Color.WHITE);
			SettingManager.getInstance(this).setPortraitKeyboard(getString(R.string.val_kbd_phone));
			break;
		case R.id.rl_pinyin26:
			this.t9FirstImage.setImageResource(R.drawable.guide_t9);
			this.pinyinFirstImage.setImageResource(R.drawable.guide_pinyin26_selected);
			this.t9SecondImage.setImageResource(R.drawable.btn_small_circle_normal);
			this.pinyinSecondImage.setImageResource(R.drawable.btn_small_circle_selected);
			this.nextView.setEnabled(true);
			this.nextView.setTextColor(Color.WHITE);
			SettingManager.getInstance(this).setPortraitKeyboard(getString(R.string.val_kbd_qwerty));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == R.layout.mi_guide_dianhua) {
			// The result code is compared with a view id, so MiGuideDianHua must return exactly
			// R.id.tv_done for this page to finish.
			if (resultCode == R.id.tv_done) {
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Requested before setContentView, which Android requires for window features.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_settings_newfeature);
        this.t9FirstImage = (ImageView) findViewById(R.id.iv_t9_1);
        this.t9SecondImage = (ImageView) findViewById(R.id.iv_t9_2);
        this.pinyinFirstImage = (ImageView) findViewById(R.id.iv_pinyin26_1);
        this.pinyinSecondImage = (ImageView) findViewById(R.id.iv_pinyin26_2);
        this.nextView = (IgnoredSystemFontSizeTextView) findViewById(R.id.tv_next);
        this.t9Layout = (RelativeLayout) findViewById(R.id.rl_t9);
        this.pinyinLayout = (RelativeLayout) findViewById(R.id.rl_pinyin26);
        this.t9Layout.setOnClickListener(this);
        this.pinyinLayout.setOnClickListener(this);
        this.nextView.setOnClickListener(this);
        if (SettingManager.getInstance(this).isSkipGuideRestore()) {
        	this.skipRestore = true;
        	// The flag is cleared right after reading, so later launches redraw the stored
        	// selection again.
        	SettingManager.getInstance(this).setSkipGuideRestore(false);
        }
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (!this.skipRestore) {
			// A stored value matching neither keyboard leaves the images and Next as the layout
			// drew them.
			if (SettingManager.getInstance(this).getPortraitKeyboard().equals(getString(R.string.val_kbd_phone))) {
				this.t9FirstImage.setImageResource(R.drawable.guide_t9_selected);
				this.pinyinFirstImage.setImageResource(R.drawable.guide_pinyin26);
				this.t9SecondImage.setImageResource(R.drawable.btn_small_circle_selected);
				this.pinyinSecondImage.setImageResource(R.drawable.btn_small_circle_normal);
				this.nextView.setEnabled(true);
				this.nextView.setTextColor(Color.WHITE);
            } else if (SettingManager.getInstance(this).getPortraitKeyboard().equals(getString(R.string.val_kbd_qwerty))) {
            	this.t9FirstImage.setImageResource(R.drawable.guide_t9);
            	this.pinyinFirstImage.setImageResource(R.drawable.guide_pinyin26_selected);
            	this.t9SecondImage.setImageResource(R.drawable.btn_small_circle_normal);
            	this.pinyinSecondImage.setImageResource(R.drawable.btn_small_circle_selected);
            	this.nextView.setEnabled(true);
            	this.nextView.setTextColor(Color.WHITE);
            }
		}
	}

}
