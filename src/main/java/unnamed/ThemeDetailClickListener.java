/*
 * Opens the owner's ad URL in a browser on click; nothing happens when no ad info is loaded or its
 * URL is null.
 */
package unnamed;

import android.view.View;

class ThemeDetailClickListener implements View.OnClickListener {
    final ThemeListManager owner;

    ThemeDetailClickListener(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.adInfo != null && this.owner.adInfo.adUrl != null) {
            this.owner.openUrlInBrowser(this.owner.adInfo.adUrl);
        }
    }
}
