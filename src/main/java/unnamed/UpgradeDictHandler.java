/*
 * Drives the dictionary upgrade dialogs from messages on this handler's thread. What 0 shows the
 * progress dialog, 1 hides both dialogs, 3 starts the upgrade, 4 offers a choice to wait or try
 * later, and 2 turns the result code in arg1 into a result dialog. Cases 4 and 2 build a new
 * result dialog from SettingManager's createAlertDialog, and cases 0 and 1 dismiss whichever one
 * is current. Buttons on these dialogs call back into this handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.UpgradeDictDialog;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

import java.util.ArrayList;

public class UpgradeDictHandler extends Handler {
    public UpgradeDictHandler(UpgradeDictDialog dialog) {
        super();
        this.owner = dialog;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 0: {
                if (UpgradeDictDialog.getResultDialog(owner) != null) {
                    UpgradeDictDialog.getResultDialog(owner).dismiss();
                }
                // Precondition: the progress dialog has been created before a what 0 arrives.
                UpgradeDictDialog.getProgressDialog(owner).show();
                break;
            }
            case 1: {
                // Either dialog may be null here, and a null one is skipped.
                if (UpgradeDictDialog.getProgressDialog(owner) != null) {
                    UpgradeDictDialog.getProgressDialog(owner).dismiss();
                }
                if (UpgradeDictDialog.getResultDialog(owner) != null) {
                    UpgradeDictDialog.getResultDialog(owner).dismiss();
                }
                break;
            }
            case 4: {
                // What 4 replaces any earlier result dialog with a warning, where Wait restarts
                // the upgrade through this handler and Try later cancels the pending background
                // request.
                UpgradeDictDialog.setResultDialog(owner, SettingManager.getInstance(owner.getContext()).createAlertDialog(UpgradeDictDialog.getOwnerContext(owner)));
                UpgradeDictDialog.getResultDialog(owner).setTitle(owner.getContext().getResources().getString(R.string.title_upgrade_dict));
                UpgradeDictDialog.getResultDialog(owner).setMessage(owner.getContext().getResources().getString(R.string.msg_warning_tips));
                // Button id -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE;
                // setting the same id again replaces the earlier button.
                UpgradeDictDialog.getResultDialog(owner).setButton(-1, owner.getContext().getString(R.string.btn_wait), new UpgradeDictWaitClickListener(this));
                UpgradeDictDialog.getResultDialog(owner).setButton(-2, owner.getContext().getString(R.string.btn_try_later), new UpgradeDictRetryClickListener(this));
                UpgradeDictDialog.getResultDialog(owner).show();
                break;
            }
            case 2: {
                // Every result, success or failure, adds one to the upgrade statistics count and
                // dismisses the progress dialog before anything is shown.
                UpgradeDictionary.StatisticsData.getInstance(UpgradeDictDialog.getOwnerContext(owner)).upgradeDictCount++;
                UpgradeDictDialog.setResultDialog(owner, SettingManager.getInstance(owner.getContext()).createAlertDialog(UpgradeDictDialog.getOwnerContext(owner)));
                UpgradeDictDialog.getResultDialog(owner).setTitle(owner.getContext().getResources().getString(R.string.title_upgrade_dict));
                // OK with the close listener is the default positive button; arg1 1 replaces it
                // with an upgrade button and adds a close button as the negative one.
                UpgradeDictDialog.getResultDialog(owner).setButton(-1, owner.getContext().getString(R.string.ok), UpgradeDictDialog.getCloseListener(owner));
                UpgradeDictDialog.getProgressDialog(owner).dismiss();
                switch (message.arg1) {
                    case 0: {
                        UpgradeDictDialog.getResultDialog(owner).setMessage(UpgradeDictDialog.getOwnerContext(owner).getString(R.string.msg_internet_fail));
                        UpgradeDictDialog.getResultDialog(owner).show();
                        break;
                    }
                    case 1: {
                        UpgradeDictDialog.getResultDialog(owner).setMessage(owner.getContext().getResources().getString(R.string.msg_new_sw));
                        UpgradeDictDialog.getResultDialog(owner).setButton(-1, owner.getContext().getString(R.string.btn_upgrade_sw), new UpgradeSoftwareClickListener(this));
                        UpgradeDictDialog.getResultDialog(owner).setButton(-2, owner.getContext().getString(R.string.btn_upgrade_sw_cancel), UpgradeDictDialog.getCloseListener(owner));
                        UpgradeDictDialog.getResultDialog(owner).show();
                        break;
                    }
                    case 4: {
                        // Only success code 4 records the upgrade time and the upgraded flag, and
                        // it does so before the hot list is read.
                        SettingManager.getInstance(owner.getContext()).setLastUpgradeTime(System.currentTimeMillis());
                        SettingManager.getInstance(owner.getContext()).setDictUpgraded(true);
                        ArrayList list = UpgradeDictDialog.getDictUpdater(owner).getHotDictList();
                        // A dialog shows only its last setMessage text, so a null or empty hot
                        // list shows the no-hot-dict message in place of the updater's result,
                        // while a non-empty list shows the result message.
                        if (list == null || list.equals("") || list.size() == 0) {
                            UpgradeDictDialog.getResultDialog(owner).setMessage(UpgradeDictDialog.getDictUpdater(owner).getResultMessage());
                            UpgradeDictDialog.getResultDialog(owner).setMessage(owner.getContext().getResources().getString(R.string.msg_no_hot_dict));
                            UpgradeDictDialog.getResultDialog(owner).show();
                        } else {
                            UpgradeDictDialog.getResultDialog(owner).setMessage(UpgradeDictDialog.getDictUpdater(owner).getResultMessage());
                            UpgradeDictDialog.getResultDialog(owner).show();
                        }
                        break;
                    }
                    default: {
                        // Codes not matched above fall through to here. 30, 5, 33 and 32 each map
                        // to one message, and any other code shows the internet failure text, as 0
                        // does. Code 6 shows nothing, leaving the built dialog hidden with the
                        // progress dialog already gone.
                        switch (message.arg1) {
                            case 30: {
                                UpgradeDictDialog.getResultDialog(owner).setMessage(owner.getContext().getResources().getString(R.string.msg_no_hot_dict));
                                UpgradeDictDialog.getResultDialog(owner).show();
                                break;
                            }
                            case 6: {
                                break;
                            }
                            case 5: {
                                UpgradeDictDialog.getResultDialog(owner).setMessage(owner.getContext().getResources().getString(R.string.msg_upgrade_fail));
                                UpgradeDictDialog.getResultDialog(owner).show();
                                break;
                            }
                            case 33: {
                                UpgradeDictDialog.getResultDialog(owner).setMessage(owner.getContext().getResources().getString(R.string.operation_error_net_timeout));
                                UpgradeDictDialog.getResultDialog(owner).show();
                                break;
                            }
                            case 32: {
                                UpgradeDictDialog.getResultDialog(owner).setMessage(owner.getContext().getResources().getString(R.string.operation_error_net_busy));
                                UpgradeDictDialog.getResultDialog(owner).show();
                                break;
                            }
                            default: {
                                UpgradeDictDialog.getResultDialog(owner).setMessage(UpgradeDictDialog.getOwnerContext(owner).getString(R.string.msg_internet_fail));
                                UpgradeDictDialog.getResultDialog(owner).show();
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                // What 3 only calls startUpgrade, and the progress dialog is shown separately by
                // what 0.
                UpgradeDictDialog.startUpgrade(owner);
                break;
            }
            default: {
                break;
            }
        }
    }

    final UpgradeDictDialog owner;
}
