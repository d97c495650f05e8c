/*
 * Message handler that runs cell-dictionary UI and rebuild steps on the looper it is bound to,
 * chosen by each message's what code. Codes 2 and 3 turn the activity's indeterminate progress
 * spinner on and off, 6 and 7 show and dismiss the progress dialog, 4 refreshes the screen and may
 * chain a code 1 rebuild, and 5 starts a background refresh thread. Cases 2, 3 and 4 cast the
 * tab's context to Activity, so that context must be one.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.evrovan.inputmethod.mi.Environment;
import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.settings.CellDictManagerTab;

import java.io.File;

public class CellDictHandler extends Handler {

    final CellDictManagerTab tab;

    public CellDictHandler(CellDictManagerTab tab) {
        this.tab = tab;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                CellDictManagerTab.logMessage("Current selected item = " + msg.arg1);
                break;
            }
            // When buildFromTab fails, the saved installed-cells preference is blanked and
            // committed, the engine's cell binary is deleted and the engine released and
            // re-initialised, and the engine cell list is emptied; the saved list is refreshed in
            // both outcomes.
            case 1:
                if (!CellDictManagerTab.buildFromTab(tab)) {
                    CellDictManagerTab.getPrefsEditor(tab).putString(CellDictManagerTab.getAppContext(tab).getString(
                            R.string.pref_cell_installed), "");
                    CellDictManagerTab.getPrefsEditor(tab).commit();
                    File file = new File(Environment.dictDirPath + "sgim_cell.bin");
                    if (file.exists()) {
                        CellDictManagerTab.logMessage("delete the cell bin = " + file.getAbsolutePath());
                        file.delete();
                        IMEInterface instance = IMEInterface.getInstance(CellDictManagerTab.getContext(tab));
                        instance.release(false);
                        instance.init();
                    }
                    CellDictManagerTab.getEngineCellList(tab).clear();
                }
                CellDictManagerTab.refreshSavedList(tab);
                break;
            case 2:
                ((Activity) CellDictManagerTab.getContext(tab)).setProgressBarIndeterminateVisibility(true);
                break;
            case 3:
                ((Activity) CellDictManagerTab.getContext(tab)).setProgressBarIndeterminateVisibility(false);
                break;
            case 4:
                CellDictManagerTab.refreshScreen(tab);
                ((Activity) CellDictManagerTab.getContext(tab)).setProgressBarIndeterminateVisibility(false);
                if (CellDictManagerTab.isPendingInstall(tab)) {
                    CellDictManagerTab.logMessage("Auto build the scel file = " + CellDictManagerTab.getCurrentFileName(tab));
                    CellDictManagerTab.logInfo("Auto build the scel file in SET_NEW_VIEW = " + CellDictManagerTab.getCurrentFileName(tab));
                    // The over-limit flag absorbs one pending install: it is reset and no rebuild
                    // is queued, so a later code 4 message with the install still pending queues
                    // message 1.
                    if (CellDictManagerTab.isOverLimit(tab)) {
                        CellDictManagerTab.setOverLimit(tab, false);
                    } else {
                        CellDictManagerTab.getHandler(tab).sendEmptyMessage(1);
                    }
                }
                break;
            case 5: {
                // The thread is stored on the tab before it starts, and refreshSavedList then runs
                // at once on this thread without waiting for it.
                CellDictManagerTab.setWorkerThread(tab, new Thread(new CellRefreshTask(tab, null)));
                CellDictManagerTab.getWorkerThread(tab).start();

                CellDictManagerTab.refreshSavedList(tab);
                break;
            }
            case 6:
                if (CellDictManagerTab.getProgressDialog(tab) != null) {
                    CellDictManagerTab.getProgressDialog(tab).show();
                }
                break;
            case 7:
                if (CellDictManagerTab.getProgressDialog(tab) != null) {
                    CellDictManagerTab.getProgressDialog(tab).dismiss();
                }
                break;
        }
    }

}
