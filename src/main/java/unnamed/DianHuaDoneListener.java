/*
 * When Done is clicked, saves the DianHua setting from the radio view's state, then closes the
 * screen with a result.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.guide.MiGuideDianHua;

public class DianHuaDoneListener implements View.OnClickListener {
	final MiGuideDianHua dianHua;
	public DianHuaDoneListener(MiGuideDianHua parent_activity) {
		dianHua = parent_activity;
	}
	@Override
	public void onClick(View v) {

		// The tag must hold an Integer drawable id, as DianHuaRadioToggleListener sets it; a null
		// tag fails on unboxing. Unselected disables the setting, and any other id enables it.
		if (R.drawable.radio_unselected == (Integer)MiGuideDianHua.getRadioView(dianHua).getTag()) {

			SettingManager.getInstance(dianHua).setDianHuaEnabled(false);

		} else {

			SettingManager.getInstance(dianHua).setDianHuaEnabled(true);

		}
		// The id R.id.tv_done is passed as the result code to the caller.
		dianHua.setResult(R.id.tv_done);
		dianHua.finish();
	}
}
