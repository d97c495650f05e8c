/*
 * Focus-change listener bound to a detail activity; its callback body is empty, so focus changes
 * trigger no action.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.DetailHotdictActivity;

public class DetailFocusListener implements View.OnFocusChangeListener {
	
	final DetailHotdictActivity activity;
	
	public DetailFocusListener(DetailHotdictActivity a) {
		activity = a;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
}
