/*
 * Dialog button handler that opens the address held in a string resource with ACTION_VIEW.
 * FLAG_ACTIVITY_NEW_TASK starts the viewer in a new task.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.multimedia.MultiMediaSelecter;

public class MultiMediaLearnMoreListener implements DialogInterface.OnClickListener {
	final MultiMediaSelecter selecter;
	
	public MultiMediaLearnMoreListener(MultiMediaSelecter selecter){
		this.selecter = selecter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(selecter.getString(R.string.sogou_multimedia_learnmore)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		selecter.startActivity(intent);
	}
}
