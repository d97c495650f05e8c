/*
 * When its dialog button is clicked, removes notification 1, closes the clicked dialog and shows a
 * system-level dialog with the working text. It then runs all queued dictionary modification work
 * and changes the dialog's text to the done message.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.BackgroundService$ModifyDictWork;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;
import com.sohu.inputmethod.settings.SettingManager;

public class ModifyDictDialogListener implements android.content.DialogInterface.OnClickListener
{
  final AutoUpgradeReceiver receiver;

  public ModifyDictDialogListener(AutoUpgradeReceiver autoupgradereceiver)
  {
    super();
    receiver = autoupgradereceiver;
  }

  public void onClick(DialogInterface dialoginterface, int i)
  {
    NotificationManager notificationmanager = (NotificationManager)AutoUpgradeReceiver.getContext(receiver).getSystemService("notification");
    notificationmanager.cancel(1);
    AlertDialog dialog = (new android.app.AlertDialog.Builder(AutoUpgradeReceiver.getContext(receiver))).setIcon(R.drawable.logo).setNegativeButton(R.string.ok, null).setTitle(R.string.title_dict_modify).setMessage(AutoUpgradeReceiver.getContext(receiver).getString(R.string.txt_modify_working)).create();
    // A system alert window, so the dialog can show from a non-activity context.
    dialog.getWindow().getAttributes().type = SettingManager.ALERT_WINDOW_TYPE;
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    // The clicked dialog is dismissed before the new one is shown, so the two are not on screen
    // together.
    dialoginterface.dismiss();
    dialog.show();
    // runAll is called directly on this thread, and the done text is set only after it returns.
    BackgroundService$ModifyDictWork.getInstance().runAll();
    dialog.setMessage(AutoUpgradeReceiver.getContext(receiver).getString(R.string.txt_modify_done));
  }
}
