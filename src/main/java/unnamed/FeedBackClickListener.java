/*
 * Dialog button listener bound to the feedback activity; its click callback is empty.
 */
package unnamed;

import android.content.DialogInterface;

import com.sohu.inputmethod.settings.FeedBackActivity;

public class FeedBackClickListener implements DialogInterface.OnClickListener {
	
	final FeedBackActivity activity;
	
	public FeedBackClickListener(FeedBackActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}		
}
