/*
 * On click, reads the first-page web address from string resources and passes it to the owning
 * manager's openUrlInBrowser.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.R;

class FirstPageClickListener implements View.OnClickListener {
    final ThemeListManager owner;

    FirstPageClickListener(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    @Override
    public void onClick(View v) {
        this.owner.openUrlInBrowser(this.owner.appContext.getString(R.string.theme_web_url_firstpage));
    }
}
