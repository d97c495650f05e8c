/*
 * On click, reads the search-page web address from string resources and passes it to the owning
 * manager's openUrlInBrowser.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.R;

class SearchPageClickListener implements View.OnClickListener {
    final ThemeListManager owner;

    SearchPageClickListener(ThemeListManager themeListManager) {
        this.owner = themeListManager;
    }

    @Override
    public void onClick(View v) {
        this.owner.openUrlInBrowser(this.owner.appContext.getString(R.string.theme_web_url_search));
    }
}
