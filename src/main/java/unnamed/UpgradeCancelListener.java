/*
 * Runs when the upgrade dialog is declined. It builds an error view and replaces the text of its
 * tv_error_tip view with another string. It then shows the view as the result for the message
 * saved when the dialog was created.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evrovan.inputmethod.mi.R;

class UpgradeCancelListener implements DialogInterface.OnClickListener {

	final HotdictMessageHandler owner;

	final Message message;

	UpgradeCancelListener(HotdictMessageHandler owner, Message message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final View v = this.owner.owner.createMessageView(this.owner.owner.appContext.getString(R.string.operation_error_not_update_apk));
		final TextView tv = (TextView)v.findViewById(R.id.tv_error_tip);
		tv.setText(this.owner.owner.appContext.getString(R.string.operation_error_tip_update));
		this.owner.owner.showResult(this.message, v);
	}
}
