/*
 * View click listener that switches tabs in the tab activity, using the clicked view's id as the
 * tab index. A click on the current tab does nothing. Otherwise the theme tab view is told to hide
 * when tab 0 is current, and then the target tab opens.
 */
package unnamed;

import android.view.View;

import com.evrovan.inputmethod.mi.SogouIMETabActivity;

public class TabClickListener
        implements View.OnClickListener
{
    final SogouIMETabActivity activity;

    public TabClickListener(SogouIMETabActivity paramSogouIMETabActivity)
    {
        this.activity = paramSogouIMETabActivity;
    }

    public void onClick(View paramView)
    {
        // This comparison only works if view ids equal the tab indexes 0 to 2 returned by
        // getCurrentTab.
        if (paramView.getId() != SogouIMETabActivity.getCurrentTab(this.activity))
        {
            switch (SogouIMETabActivity.getCurrentTab(this.activity))
            {
            case 0:
                SogouIMETabActivity.getThemeTabView(this.activity).onHideTab();
                break;
            default:
                break;
            }
            // View ids 0, 1 and 2 open the theme, hot dictionary and cell dictionary tabs. Any
            // other id opens nothing, even after onHideTab has run.
            int id = paramView.getId();
            if (id == 0)
            {
                SogouIMETabActivity.openThemeTab(this.activity, null);
            }
            else if (id == 1)
            {
                SogouIMETabActivity.openHotDictTab(this.activity);
            }
            else if (id == 2)
            {
                SogouIMETabActivity.openCellDictTab(this.activity, null);
            }
        }
    }
}
