/*
 * Runs the PC-dictionary merge as a background Request and keeps its dialogs on the main thread.
 * start() either queues a new DictUpdateController request with this object as its listener, or
 * attaches to the merge already queued. The controller's callbacks may arrive on a worker thread,
 * so they only post messages to the main-looper handler. handleMessage then shows or dismisses the
 * progress dialog, or builds the result alert from arg1.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.internet.Request;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

/**
 * Merges the user dictionary with the account's PC dictionary (request type 3,
 * DictUpdateController): shows its progress, then its result (22 merged, 13 the server's message,
 * 1 the app must be upgraded, 21 failed, 0 no server).
 */
public class PcMergeDialog implements ForegroundWindowListener, Handler.Callback {
    private Context context;
    private DictUpdateController mergeTask;
    private Request request;
    private CustomProgressDialog progressDialog;
    private AlertDialog alertDialog;
    /**
     * Bound to the main looper, so messages sent from the background request's thread are handled
     * where dialogs may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    public PcMergeDialog(Context context) {
        this.context = context;
    }

    public void start() {
        // The progress dialog is created once and reused if start() is called again; it cannot be
        // cancelled by the user.
        if (progressDialog == null) {
            progressDialog = SettingManager.getInstance(context).createProgressDialog(context);
            progressDialog.setTitle(context.getString(R.string.title_pc_merge));
            progressDialog.setIcon(R.drawable.logo);
            progressDialog.setMessage(context.getString(R.string.msg_wait));
            progressDialog.setCancelable(false);
        }
        BackgroundService service = BackgroundService.getInstance(context);
        // An index of -1 means no merge request of type 3 is queued yet; otherwise this screen
        // attaches to the existing one instead of adding a second.
        if (service.indexOfType(3) == -1) {
            mergeTask = new DictUpdateController(context);
            mergeTask.setListener(this);
            request = Request.Builder.build(3, null, null, null, mergeTask, mergeTask, false);
            mergeTask.setRequest(request);
            // The progress dialog is posted right away only when insertRequest returns a positive
            // value; otherwise it waits for onRequestStarted.
            if (service.insertRequest(1, request) > 0) {
                handler.sendEmptyMessage(0);
            }
        } else {
            request = service.findByType(3);
            if (request != null) {
                // On reattach the listener comes only through addForegroundListener, and mergeTask
                // is taken from the queued request's work process.
                mergeTask = (DictUpdateController) request.getWorkProcess();
                request.addForegroundListener(this);
                request.reset();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 shows progress, 1 hides it and 2 replaces it with the result alert. For
        // example, onResult(22) posts what 2 with arg1 22, which gives the success text, and
        // onError posts arg1 0, which gives the internet-failure text.
        switch (msg.what) {
            case 0:
                progressDialog.show();
                break;
            case 1:
                progressDialog.dismiss();
                break;
            case 2:
                progressDialog.dismiss();
                alertDialog = SettingManager.getInstance(context).createAlertDialog(context);
                alertDialog.setTitle(context.getString(R.string.title_pc_merge));
                // A null listener means the OK button only dismisses the alert.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), (DialogInterface.OnClickListener) null);
                switch (msg.arg1) {
                    case 22:
                        alertDialog.setMessage(context.getString(R.string.msg_pc_merge_success));
                        break;
                    case 13:
                        // Result 13 shows the text the controller received from the server instead
                        // of a fixed string.
                        alertDialog.setMessage(mergeTask.getMessage());
                        break;
                    case 1:
                        alertDialog.setMessage(context.getString(R.string.msg_new_sw));
                        break;
                    case 0:
                        alertDialog.setMessage(context.getString(R.string.msg_internet_fail));
                        break;
                    default:
                        alertDialog.setMessage(context.getString(R.string.msg_pc_merge_fail));
                        break;
                }
                alertDialog.show();
                break;
        }
        // Returning true marks every message as handled, so the Handler's own handleMessage is not
        // called.
        return true;
    }

    @Override
    public void onRequestStarted() {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onFinish() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onProcessing() {
    }

    @Override
    public void onResult(int result) {
        handler.obtainMessage(2, result, 0).sendToTarget();
    }

    @Override
    public void onCancel() {
        // A cancel posts message 0, so the progress dialog is shown again rather than closed.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onError() {
        handler.obtainMessage(2, 0, 0).sendToTarget();
    }
}
