/*
 * Click listener that closes the detail activity it was built with by calling finish on it.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.DetailHotdictActivity;

public class DetailFinishListener implements View.OnClickListener {
	
	final DetailHotdictActivity activity;
	
	public DetailFinishListener(DetailHotdictActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.finish();	
	}

}
