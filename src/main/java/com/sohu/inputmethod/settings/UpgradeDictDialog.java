package com.sohu.inputmethod.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

import unnamed.CustomProgressDialog;
import unnamed.UpgradeDictCancelClickListener;
import unnamed.UpgradeDictDialogClickListener;
import unnamed.UpgradeDictHandler;

/**
 * The settings item that updates the dictionary at once: a click queues the dictionary upgrade
 * (request type 4), or takes over the one already queued, and shows its progress and then its
 * result (UpgradeDictHandler: 0 progress, 1 close, 2 result, 3 start, 4 wait or try later).
 */
public class UpgradeDictDialog extends Preference implements ForegroundWindowListener {
    private CustomProgressDialog progressDialog;
    private AlertDialog resultDialog;
    private UpgradeDictionary dictUpdater;
    private Request request;
    private Handler handler = new UpgradeDictHandler(this);
    private DialogInterface.OnClickListener closeListener = new UpgradeDictDialogClickListener(this);

    public UpgradeDictDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpgradeDictDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onClick() {
        startUpgrade();
    }

    private void createProgressDialog() {
        if (progressDialog == null) {
            progressDialog = SettingManager.getInstance(getContext()).createProgressDialog(getContext());
            progressDialog.setTitle(getContext().getString(R.string.title_upgrade_dict));
            progressDialog.setIcon(R.drawable.logo);
            progressDialog.setMessage(getContext().getString(R.string.msg_wait));
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel),
                    new UpgradeDictCancelClickListener(this));
        }
    }

    private void startUpgrade() {
        createProgressDialog();
        BackgroundService service = BackgroundService.getInstance(getContext());
        if (service.indexOfType(4) == -1) {
            dictUpdater = new UpgradeDictionary(getContext());
            dictUpdater.setForegroundListener(this);
            request = Request.Builder.build(4, null, null, null, dictUpdater, false);
            dictUpdater.setRequest(request);
            // Only when it waits behind another request does the screen show itself what comes:
            // progress, or the choice to wait while the software update runs.
            if (service.insertRequest(1, request) > 0) {
                handler.sendEmptyMessage(service.getBackgroundRunningRequestType() != 5 ? 0 : 4);
            }
        } else {
            request = service.findByType(4);
            if (request != null) {
                dictUpdater = (UpgradeDictionary) request.getWorkProcess();
                request.addForegroundListener(this);
                request.reset();
            }
        }
    }

    @Override
    public void onRequestStarted() {
        handler.sendEmptyMessage(0);
    }

    /**
     * The result (message 2) closes the progress itself and stays shown.
     */
    @Override
    public void onFinish() {
    }

    @Override
    public void onProcessing() {
    }

    @Override
    public void onResult(int result) {
        handler.sendMessage(handler.obtainMessage(2, result, 0));
    }

    @Override
    public void onCancel() {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onError() {
        handler.sendMessage(handler.obtainMessage(2, 0, 0));
    }

    public static AlertDialog getResultDialog(UpgradeDictDialog dialog) {
        return dialog.resultDialog;
    }

    public static AlertDialog setResultDialog(UpgradeDictDialog dialog, AlertDialog resultDialog) {
        dialog.resultDialog = resultDialog;
        return resultDialog;
    }

    public static CustomProgressDialog getProgressDialog(UpgradeDictDialog dialog) {
        return dialog.progressDialog;
    }

    public static DialogInterface.OnClickListener getCloseListener(UpgradeDictDialog dialog) {
        return dialog.closeListener;
    }

    public static Context getOwnerContext(UpgradeDictDialog dialog) {
        return dialog.getContext();
    }

    public static UpgradeDictionary getDictUpdater(UpgradeDictDialog dialog) {
        return dialog.dictUpdater;
    }

    public static Request getRequest(UpgradeDictDialog dialog) {
        return dialog.request;
    }

    public static Handler getHandler(UpgradeDictDialog dialog) {
        return dialog.handler;
    }

    public static void startUpgrade(UpgradeDictDialog dialog) {
        dialog.startUpgrade();
    }
}
