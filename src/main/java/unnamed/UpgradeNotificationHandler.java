/*
 * Turns numbered messages into status-bar notifications and follow-up actions on
 * AutoUpgradeReceiver. Cases 0 and 2 read result text from the dictionary upgrade and upload
 * tasks. Case 1 logs out after a SIM change, and 3, 4, 5 and 11 post hot-dictionary or install
 * notices. Cases 6, 7, 9, 10 and 12 start further receiver work. Notices use ids 1, 2 and 4, so
 * the upload and hot-dictionary notices all share id 1 and replace each other.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.NotificationStatus;
import com.sohu.inputmethod.settings.AccountList;
import com.sohu.inputmethod.settings.AutoUpgradeReceiver;
import com.sohu.inputmethod.settings.SettingManager;

public class UpgradeNotificationHandler extends Handler
{
  final AutoUpgradeReceiver receiver;

  public UpgradeNotificationHandler(AutoUpgradeReceiver autoupgradereceiver)
  {
    super();
    receiver = autoupgradereceiver;
  }

  public void handleMessage(Message msg)
  {
    // Fetched for every message, even those that post nothing.
    NotificationManager notificationmanager = (NotificationManager)AutoUpgradeReceiver.getContext(receiver).getSystemService("notification");
    switch(msg.what)
    {
      case 0:	/* UPDATE_FINISH */
      {
        // Only logs the info; when it is null nothing happens, and no notice is shown.
        String info = AutoUpgradeReceiver.getDictUpgrade(receiver).getUpgradeInfo();
        if(info != null)
        {
          AutoUpgradeReceiver
              .logMessage((new StringBuilder(">>>>>>>>>>> UPDATE_FINISH the upgrade dict info = ")).append(
              info.toString()).append(" <<<<<<<<<<").toString());
        }
        break;
      }
      case 1:	/* SIM_CHANGED */
      {
        AutoUpgradeReceiver.logMessage("sim card changed");
        AutoUpgradeReceiver.logMessage("set login status false");
        // Logs out first and clears account data last; tapping the notice opens AccountList.
        SettingManager.getInstance(AutoUpgradeReceiver.getContext(receiver)).logout();
        Intent intent = new Intent(AutoUpgradeReceiver.getContext(receiver), AccountList.class);
        PendingIntent pendingintent = PendingIntent.getActivity(AutoUpgradeReceiver.getContext(receiver), 0, intent, 0);
        Notification notification = new Notification(R.drawable.logo, AutoUpgradeReceiver.getContext(receiver).getString(R.string.txt_sim_changed), System.currentTimeMillis());
        // The vibration pattern lists off and on times in ms: wait 100, buzz 250, wait 100, buzz
        // 500.
        notification.vibrate = new long[] {100L, 250L, 100L, 500L};
        notification.setLatestEventInfo(AutoUpgradeReceiver.getContext(receiver), AutoUpgradeReceiver.getContext(receiver).getString(R.string.txt_sohu_login_tips), AutoUpgradeReceiver.getContext(receiver).getString(R.string.txt_sim_changed), pendingintent);
        notificationmanager.notify(2, notification);
        SettingManager.getInstance(AutoUpgradeReceiver.getContext(receiver)).clearAccountData();
        break;
      }
      case 2:
      {
        AutoUpgradeReceiver.logMessage("[[handleMessage::BACKUP_FINISH]]");
        String str = AutoUpgradeReceiver.getDictUploadTask(receiver).getInfoMessage();
        // Without an info message nothing is shown; otherwise, tapping the notice broadcasts
        // sogou.action.closenotify to AutoUpgradeReceiver.
        if(str != null)
        {
          AutoUpgradeReceiver.logMessage((new StringBuilder(">>>>>>>>>>> BACKUP_FINISH the upgrade dict info = ")).append(str.toString()).append(" <<<<<<<<<<").toString());
          Intent intent = new Intent(AutoUpgradeReceiver.getContext(receiver), AutoUpgradeReceiver.class);
          intent.setAction("sogou.action.closenotify");
          PendingIntent pendingintent = PendingIntent.getBroadcast(AutoUpgradeReceiver.getContext(receiver), 0, intent, 0);
          Notification notification = new Notification(R.drawable.logo, str, System.currentTimeMillis());
          notification.setLatestEventInfo(AutoUpgradeReceiver.getContext(receiver), AutoUpgradeReceiver.getContext(receiver).getString(R.string.title_dict_upload), str, pendingintent);
          notificationmanager.notify(1, notification);
        }
        break;
      }
      case 3:
      {
        Intent intent = new Intent(AutoUpgradeReceiver.getContext(receiver), AutoUpgradeReceiver.class);
        intent.setAction("sogou.upgrade.hotdict.dialog");
        // Request code 0 is also used in cases 2 and 11, but the different actions keep these
        // broadcast PendingIntents distinct.
        PendingIntent pendingintent = PendingIntent.getBroadcast(AutoUpgradeReceiver.getContext(receiver), 0, intent, 0);
        String s = AutoUpgradeReceiver.getContext(receiver).getString(R.string.msg_upgrade_hotdict_tip);
        Notification notification = new Notification(R.drawable.logo_hotdict, s, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(AutoUpgradeReceiver.getContext(receiver), AutoUpgradeReceiver.getContext(receiver).getString(R.string.title_upgrade_hotdict_tip), s, pendingintent);
        // Shares id 1 with the upload notice and the hot-dictionary results, so each replaces the
        // last; auto-cancel removes it on tap.
        notificationmanager.notify(1, notification);
        break;
      }
      case 4:
      {
        // Stamps the last hot-dictionary upgrade time, then shows a success notice that disappears
        // on tap; its PendingIntent wraps an empty Intent.
        SettingManager.getInstance(AutoUpgradeReceiver.getContext(receiver)).setLastHotDictUpgradeTime(System.currentTimeMillis());
        PendingIntent pendingintent = PendingIntent.getActivity(AutoUpgradeReceiver.getContext(receiver), 0, new Intent(), 0);
        String s = AutoUpgradeReceiver.getContext(receiver).getString(R.string.msg_upgrade_hotdict_success);
        Notification notification1 = new Notification(R.drawable.logo_ok, s, System.currentTimeMillis());
        notification1.flags |= Notification.FLAG_AUTO_CANCEL;
        notification1.setLatestEventInfo(AutoUpgradeReceiver.getContext(receiver), AutoUpgradeReceiver.getContext(receiver).getString(R.string.title_upgrade_hotdict_tip), s, pendingintent);
        notificationmanager.notify(1, notification1);
        break;
      }
      case 5:
      {
        // Same steps as case 4, but with the error icon and the failure text.
        SettingManager.getInstance(AutoUpgradeReceiver.getContext(receiver)).setLastHotDictUpgradeTime(System.currentTimeMillis());
        PendingIntent pendingintent = PendingIntent.getActivity(AutoUpgradeReceiver.getContext(receiver), 0, new Intent(), 0);
        String s = AutoUpgradeReceiver.getContext(receiver).getString(R.string.msg_upgrade_hotdict_fail);
        Notification notification1 = new Notification(R.drawable.logo_error, s, System.currentTimeMillis());
        notification1.flags |= Notification.FLAG_AUTO_CANCEL;
        notification1.setLatestEventInfo(AutoUpgradeReceiver.getContext(receiver), AutoUpgradeReceiver.getContext(receiver).getString(R.string.title_upgrade_hotdict_tip), s, pendingintent);
        notificationmanager.notify(1, notification1);
        break;
      }
      // Messages 6 and 7 retry the dictionary and the hot dictionary upgrade, each with false.
      case 6:
        AutoUpgradeReceiver.triggerAutoUpgrade(receiver, false);
        break;
      case 7:
        AutoUpgradeReceiver.triggerHotDictUpgrade(receiver, false);
        break;
      case 8:
        NotificationStatus.updateFindNewSoftwareNotify(AutoUpgradeReceiver.getContext(receiver), "");
        break;
      case 9:
        AutoUpgradeReceiver.triggerSoftwareUpgrade(receiver);
        break;
      case 10:
        AutoUpgradeReceiver.triggerExtraUpload(receiver);
        break;
      case 11:
      {
        // Id 4 keeps this install notice apart from the dictionary notices; tapping it broadcasts
        // sogou.action.installed.sdcard.dialog to AutoUpgradeReceiver.
        Intent intent = new Intent(AutoUpgradeReceiver.getContext(receiver), AutoUpgradeReceiver.class);
        intent.setAction("sogou.action.installed.sdcard.dialog");
        PendingIntent pendingintent = PendingIntent.getBroadcast(AutoUpgradeReceiver.getContext(receiver), 0, intent, 0);
        String s = AutoUpgradeReceiver.getContext(receiver).getString(R.string.msg_installed_sdcard_dialog);
        Notification notification = new Notification(R.drawable.logo, s, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(AutoUpgradeReceiver.getContext(receiver), AutoUpgradeReceiver.getContext(receiver).getString(R.string.title_installed_sdcard_dialog), s, pendingintent);
        notificationmanager.notify(4, notification);
        break;
      }
      case 12:
        AutoUpgradeReceiver.triggerVoiceInstall(receiver);
        break;
      // Unknown codes are ignored.
      default:
        break;
    }
  }
}
