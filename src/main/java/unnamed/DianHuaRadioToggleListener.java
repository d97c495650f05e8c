/*
 * Toggles the DianHua radio between selected and unselected, keeping its tag, image and saved
 * setting in step.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.guide.MiGuideDianHua;

public class DianHuaRadioToggleListener implements View.OnClickListener {
	final MiGuideDianHua dianHua;
	public DianHuaRadioToggleListener(MiGuideDianHua parent_activity) {
		dianHua = parent_activity;
	}
	/**
	 * The tag mirrors the shown drawable, so the state can be read without inspecting the image;
	 * DianHuaDoneListener reads it the same way. For example, a tag of radio_unselected becomes
	 * radio_selected, the image switches to match, and the setting is saved as true.
	 */
	@Override
	public void onClick(View v) {
		if (R.drawable.radio_unselected == (Integer)MiGuideDianHua.getRadioView(dianHua).getTag()) {
			MiGuideDianHua.getRadioView(dianHua).setTag(R.drawable.radio_selected);
			MiGuideDianHua.getRadioView(dianHua).setImageResource(R.drawable.radio_selected);
			SettingManager.getInstance(dianHua).setDianHuaEnabled(true);
		} else {
			MiGuideDianHua.getRadioView(dianHua).setTag(R.drawable.radio_unselected);
			MiGuideDianHua.getRadioView(dianHua).setImageResource(R.drawable.radio_unselected);
			SettingManager.getInstance(dianHua).setDianHuaEnabled(false);
		}

	}
}
