/*
 * Runs on the thread whose looper it was built on and turns integer message codes from listeners,
 * receivers and observers into actions on the shared ThemeListManager: installing, install
 * results, dialogs, list reloads, deletion and edit mode. Each case reads and writes the manager's
 * fields directly, so these updates run one at a time in message order. Senders pick the code:
 * ThemeInstallReceiver sends 1 or 2, ThemeDirObserver sends 4, the delete flow sends 5 and then
 * 16, and the scroll listener sends 13.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.evrovan.inputmethod.mi.R;
import com.evrovan.inputmethod.mi.SogouIME;

import java.util.ArrayList;
import java.util.List;

class ThemeHandler extends Handler {
    final ThemeListManager owner;

    ThemeHandler(ThemeListManager themeListManager) {
        super();
        this.owner = themeListManager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // obj is the ThemeInfo to install.
                this.owner.installTheme((ThemeInfo) msg.obj);
                return;
            case 1:
                // Success: when no install name is pending, or when arg1 holds a list position
                // rather than -1, the install is finished. Otherwise the pending name becomes
                // current, the keyboard theme is refreshed and message 4 reloads the list.
                if (this.owner.installingName == null || msg.arg1 != -1) {
                    this.owner.finishInstall();
                    return;
                }
                this.owner.currentThemeName = this.owner.installingName;
                this.owner.installingName = null;
                this.owner.refreshKeyboardTheme();
                this.owner.uiHandler.sendEmptyMessage(4);
                return;
            case 2:
                // arg2 is the status detail from the install broadcast; codes 1 to 3 pick a
                // failure text, and any other code leaves the dialog text unchanged.
                switch (msg.arg2) {
                    case 1:
                        this.owner.installDialog.setMessage(this.owner.appContext.getString(R.string.msg_theme_extract_failed));
                        break;
                    case 2:
                        this.owner.installDialog.setMessage(this.owner.appContext.getString(R.string.msg_theme_extract_failed_flash));
                        break;
                    case 3:
                        this.owner.installDialog.setMessage(this.owner.appContext.getString(R.string.msg_theme_extract_failed_windows));
                        break;
                }
                // The current name falls back to the saved preference, or to empty if none is
                // saved, and message 3 closes the dialog after 2000 ms.
                this.owner.currentThemeName = this.owner.prefs.getString(this.owner.appContext.getString(R.string.pref_theme_current_used), "");
                this.owner.uiHandler.sendEmptyMessageDelayed(3, 2000);
                return;
            case 3:
                if (this.owner.installDialog != null && this.owner.installDialog.isShowing()) {
                    this.owner.installDialog.dismiss();
                }
                // Any other queued close requests are dropped, so a closed dialog is not closed
                // again later.
                this.owner.uiHandler.removeMessages(3);
                return;
            case 4:
                // Reloads only while the manager has a root view; otherwise the request is
                // dropped.
                if (this.owner.rootView != null) {
                    this.owner.startLoading();
                    return;
                }
                return;
            case 5:
                if (msg.obj != null) {
                    // Message text is the resource prompt, a space, the theme name from obj, then
                    // " ?".
                    this.owner.deleteDialog.setMessage(new StringBuilder(String.valueOf(this.owner.appContext.getResources().getString(R.string.msg_theme_manager_delete))).append(" ").append(msg.obj.toString()).append(" ?").toString());
                    this.owner.deleteDialog.show();
                    return;
                }
                return;
            case 6:
                this.owner.showLoadingDialog();
                return;
            case 7:
                if (msg.obj != null) {
                    // Same layout as the delete prompt, built from the download prompt resource
                    // and the name in obj.
                    this.owner.confirmDialog.setMessage(new StringBuilder(String.valueOf(this.owner.appContext.getResources().getString(R.string.msg_theme_manager_download))).append(" ").append(msg.obj.toString()).append(" ?").toString());
                    this.owner.confirmDialog.show();
                    return;
                }
                return;
            case 8:
                if (this.owner.deleteDialog != null && this.owner.deleteDialog.isShowing()) {
                    this.owner.deleteDialog.dismiss();
                    return;
                }
                return;
            case 9:
                // Hides the input method only when its instance and keyboard view exist and the
                // view is shown.
                if (!(SogouIME.instance == null || SogouIME.instance.getKeyboardView() == null || !SogouIME.instance.getKeyboardView().isShown())) {
                    SogouIME.instance.requestHideSelf(0);
                }
                return;
            case 10:
                // arg1 1 starts a fresh load by recycling and replacing the item list. arg1 2
                // appends the batch in obj unless the load was cancelled, then empties the batch
                // and allThemes and clears both refresh flags. Any other arg1 only redraws.
                if (msg != null && this.owner.adapter != null) {
                    if (1 == msg.arg1) {
                        if (this.owner.themeItems != null) {
                            this.owner.recycleAndClear(this.owner.themeItems);
                        }
                        this.owner.themeItems = new ArrayList<>();
                    } else if (2 == msg.arg1) {
                        if (msg.obj != null) {
                            if (!this.owner.loadCancelled && this.owner.themeItems != null) {
                                this.owner.themeItems.addAll((List) msg.obj);
                            }
                            if (this.owner.allThemes != null) {
                                this.owner.allThemes.clear();
                            }
                            this.owner.allThemes = null;
                            if (msg.obj != null) {
                                ((List) msg.obj).clear();
                            }
                            msg.obj = null;
                            this.owner.refreshPending = false;
                            this.owner.refreshRequested = false;
                        }
                    }
                    // The list is hidden during notifyDataSetChanged and shown again afterwards;
                    // case 15 does the same redraw without changing any data.
                    this.owner.themeListView.setVisibility(View.GONE);
                    if (this.owner.adapter != null) {
                        this.owner.adapter.notifyDataSetChanged();
                    }
                    this.owner.themeListView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 12:
                // Clears the static scan flag that all manager instances share.
                ThemeListManager.scanFlag = false;
                return;
            case 13:
                if (msg.obj != null) {
                    // obj is the list view sent by the scroll listener once scrolling stops;
                    // previews are loaded for its visible rows.
                    this.owner.loadVisibleThemes((AbsListView) msg.obj);
                    return;
                }
                return;
            case 14:
                if (msg.obj != null) {
                    // The previous cached bitmap is recycled before being replaced. The new one is
                    // shown as the dim code image when no preview is open; otherwise it is passed
                    // to shareTheme for the last selected theme.
                    if (this.owner.cachedBitmap != null && !this.owner.cachedBitmap.isRecycled()) {
                        this.owner.cachedBitmap.recycle();
                    }
                    this.owner.cachedBitmap = (Bitmap) msg.obj;
                    if (!this.owner.previewShowing) {
                        if (this.owner.appContext != null) {
                            this.owner.setDimCodeBitmap(this.owner.cachedBitmap);
                            return;
                        }
                        return;
                    }
                    this.owner.shareTheme(this.owner.lastSelectedTheme, this.owner.cachedBitmap, false);
                    return;
                }
                return;
            case 15:
                this.owner.themeListView.setVisibility(View.GONE);
                if (this.owner.adapter != null) {
                    this.owner.adapter.notifyDataSetChanged();
                }
                this.owner.themeListView.setVisibility(View.VISIBLE);
                return;
            case 16:
                if (msg.obj != null) {
                    // obj is the theme path and arg1 its list position, as sent by
                    // ThemeApplyClickListener.
                    this.owner.deleteThemeFile((String) msg.obj, msg.arg1);
                    return;
                }
                return;
            case 17:
                // Sent by a long press on a theme while no preview window is showing.
                this.owner.toggleEditMode();
                return;
            default:
                return;
        }
    }
}
