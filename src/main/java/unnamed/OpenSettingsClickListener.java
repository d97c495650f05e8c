/*
 * View click listener that starts the SogouIMESettings activity from the tab activity with an
 * explicit intent carrying no extras or flags.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.evrovan.inputmethod.mi.SogouIMESettings;
import com.evrovan.inputmethod.mi.SogouIMETabActivity;

public class OpenSettingsClickListener
        implements View.OnClickListener
{
    final SogouIMETabActivity activity;

    public OpenSettingsClickListener(SogouIMETabActivity paramSogouIMETabActivity)
    {
        this.activity = paramSogouIMETabActivity;
    }

    public void onClick(View paramView)
    {
        Intent localIntent = new Intent();
        // The tab activity serves as the package context for the explicit component.
        localIntent.setClass(this.activity, SogouIMESettings.class);
        this.activity.startActivity(localIntent);
    }
}
