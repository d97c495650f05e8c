/*
 * Message-driven dialog and account-status controller for the settings activity. Codes 1 to 4 each
 * build an alert dialog through SettingManager, store it in the activity with setDialog, and
 * attach listener classes to its buttons and keys. Those listeners reach back through this
 * handler's settings field to reset the dialog type or act on the choice. Code 0 handles a login
 * status change: on a SIM change it logs out and posts a notification, then it refreshes the
 * account preference and sync controls. Other codes are ignored.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.sohu.inputmethod.settings.AccountList;
import com.sohu.inputmethod.settings.SettingManager;

public class SettingsMessageHandler extends Handler
{
    /**
     * Every listener created here reads this field to reach the activity's static helpers.
     */
    final SogouIMESettings settings;

    public SettingsMessageHandler(SogouIMESettings paramSogouIMESettings)
    {
        this.settings = paramSogouIMESettings;
    }

    public void handleMessage(Message paramMessage)
    {
        // Cases are not in numeric order; case 0 is empty and leaves the switch for the account
        // code below.
        switch (paramMessage.what)
        {
        default:
            return;
        // User-experience dialog: positive (-1) is yes, neutral (-3) toggles the privacy text,
        // negative (-2) is no. It is built even when another dialog is showing and replaces the
        // stored reference.
        case 3:
            SogouIMESettings.setDialog(this.settings, SettingManager.getInstance(this.settings).createAlertDialog(this.settings));
            SogouIMESettings.getDialog(this.settings).setTitle(this.settings.getResources().getString(R.string.title_user_experience_improvement));
            SogouIMESettings.getDialog(this.settings).setMessage(this.settings.getResources().getString(R.string.txt_user_experience_improvement));
            SogouIMESettings.getDialog(this.settings).setButton(-1, this.settings.getString(R.string.btn_yes), new ExperienceAgreeListener(this));
            SogouIMESettings.getDialog(this.settings).setButton(-3, this.settings.getString(R.string.txt_privacy_declaration), new ExperiencePrivacyListener(this));
            SogouIMESettings.getDialog(this.settings).setButton(-2, this.settings.getString(R.string.btn_no), new ExperienceDeclineListener(this));
            SogouIMESettings.getDialog(this.settings).show();
            // Here the back key sets mShowing to true, the same value the yes and no buttons
            // restore.
            SogouIMESettings.getDialog(this.settings).setOnKeyListener(new DialogBackKeepShowingListener(this));
            return;
        // Start dialog: its key listener consumes every key outside the D-pad range, so the user
        // must choose with a button.
        case 1:
            SogouIMESettings.setDialog(this.settings, SettingManager.getInstance(this.settings).createAlertDialog(this.settings));
            SogouIMESettings.getDialog(this.settings).setTitle(this.settings.getResources().getString(R.string.title_start_sogou));
            SogouIMESettings.getDialog(this.settings).setMessage(this.settings.getResources().getString(R.string.msg_start_sogou));
            SogouIMESettings.getDialog(this.settings).setButton(-1, this.settings.getString(R.string.btn_yes), new StartSogouConfirmListener(this));
            SogouIMESettings.getDialog(this.settings).setButton(-2, this.settings.getString(R.string.btn_no), new StartSogouCancelListener(this));
            SogouIMESettings.getDialog(this.settings).setOnKeyListener(new DialogKeyFilterListener(this));
            SogouIMESettings.getDialog(this.settings).show();
            return;
        case 2:
            // A reset or user-dictionary dialog is only created when no dialog is stored or the
            // stored one is hidden, so repeating the message while one is up does nothing.
            if ((SogouIMESettings.getDialog(this.settings) == null) || (!SogouIMESettings.getDialog(this.settings).isShowing()))
            {
                SogouIMESettings.setDialog(this.settings, SettingManager.getInstance(this.settings).createAlertDialog(this.settings));
                SogouIMESettings.getDialog(this.settings).setTitle(this.settings.getResources().getString(R.string.title_start_sogou));
                // This dialog uses the start dialog's title string; only the message and listeners
                // differ from message 4.
                SogouIMESettings.getDialog(this.settings).setMessage(this.settings.getResources().getString(R.string.sum_settings_reset));
                SogouIMESettings.getDialog(this.settings).setButton(-1, this.settings.getString(R.string.btn_yes), new ResetSettingsConfirmListener(this));
                SogouIMESettings.getDialog(this.settings).setButton(-2, this.settings.getString(R.string.btn_no), new ResetSettingsCancelListener(this));
                SogouIMESettings.getDialog(this.settings).show();
                SogouIMESettings.getDialog(this.settings).setOnKeyListener(new ResetSettingsBackKeyListener(this));
                return;
            }
            return;
        case 4:
            if ((SogouIMESettings.getDialog(this.settings) == null) || (!SogouIMESettings.getDialog(this.settings).isShowing()))
            {
                SogouIMESettings.setDialog(this.settings, SettingManager.getInstance(this.settings).createAlertDialog(this.settings));
                SogouIMESettings.getDialog(this.settings).setTitle(this.settings.getResources().getString(R.string.title_start_sogou));
                SogouIMESettings.getDialog(this.settings).setMessage(this.settings.getResources().getString(R.string.sum_user_dict_clear));
                SogouIMESettings.getDialog(this.settings).setButton(-1, this.settings.getString(R.string.btn_yes), new UserDictClearConfirmListener(this));
                SogouIMESettings.getDialog(this.settings).setButton(-2, this.settings.getString(R.string.btn_no), new UserDictClearCancelListener(this));
                SogouIMESettings.getDialog(this.settings).show();
                SogouIMESettings.getDialog(this.settings).setOnKeyListener(new UserDictClearBackKeyListener(this));
                return;
            }
            return;
        case 0:
        }
        SogouIMESettings.log("login status changed");
        // Only message 0 reaches this code. A logged-in account on a changed SIM is logged out,
        // and a notification that opens AccountList is posted.
        if ((SogouIMESettings.getSettingManager(this.settings).isLoggedIn()) && (SogouIMESettings.getSettingManager(this.settings).isSimChanged()))
        {
            SogouIMESettings.getSettingManager(this.settings).logout();
            NotificationManager localNotificationManager = (NotificationManager)this.settings.getSystemService("notification");
            Intent localIntent = new Intent(this.settings, AccountList.class);
            // Request code 0 and flags 0 mean repeated posts reuse one PendingIntent for the same
            // intent.
            PendingIntent localPendingIntent = PendingIntent.getActivity(this.settings, 0, localIntent, 0);
            Notification localNotification = new Notification(R.drawable.logo, this.settings.getString(R.string.txt_sim_changed), System.currentTimeMillis());
            localNotification.setLatestEventInfo(this.settings, this.settings.getString(R.string.txt_sohu_login_tips), this.settings.getString(R.string.txt_sim_changed), localPendingIntent);
            // Notification id 2 means a later post with the same id replaces this one instead of
            // adding another.
            localNotificationManager.notify(2, localNotification);
            // This is recorded after notify, so the setting manager knows this change has been
            // reported.
            SettingManager.getInstance(this.settings).markSimChangeNotified();
        }
        String str = SogouIMESettings.getSettingManager(this.settings).getAccountName();
        // With an account name, the preference shows the name and a synced or unsynced state
        // chosen by auto-sync. The returns keep the no-account code below from running.
        if (null != str)
        {
            SogouIMESettings.getThemePreviewPreference(this.settings).setSummaryText(str);
            if (SettingManager.getInstance(this.settings.getApplicationContext()).isAutoSyncEnabled())
            {
                SogouIMESettings.getThemePreviewPreference(this.settings).showSyncedState();
                return;
            }
            SogouIMESettings.getThemePreviewPreference(this.settings).showUnsyncedState();
            return;
        }
        // With no account name while sync is on, the upload summary is refreshed and the icon
        // greyed before the sync checkbox is cleared and the status text is reset.
        if (SettingManager.getInstance(this.settings.getApplicationContext()).isAutoSyncEnabled())
        {
            SogouIMESettings.refreshUploadTimeSummary(this.settings);
            SogouIMESettings.getThemePreviewPreference(this.settings).showUnsyncedState();
        }
        // This runs whenever there is no account name, with sync on or off. The upload checkbox is
        // cleared, the summary goes back to the account resource and the icon is hidden.
        SogouIMESettings.getUploadCheckBox(this.settings).setChecked(false);
        SogouIMESettings.getThemePreviewPreference(this.settings).setSummaryResource(R.string.sum_account);
        SogouIMESettings.getThemePreviewPreference(this.settings).hideIcon();
    }
}
