/*
 * Click handler for a plugin's enable/disable button. The button's current label picks the action:
 * the enable text opens a start-confirmation dialog, the disable text opens a stop-confirmation
 * dialog, and any other label does nothing. The confirm listeners of those dialogs perform the
 * switch and flip the label, so the label is the only state this class reads.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.PluginSettings;

class PluginToggleClickListener implements View.OnClickListener
{
	final PluginPreference owner;

	PluginToggleClickListener(PluginPreference owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		// Queried before the label check so the start dialog can replace its message with a
		// warning when the manager reports a started plugin of the same type; the disable path
		// ignores the result.
		boolean alert = PluginSettings.getPluginManager(owner.settings).checkSameTypeStarted(owner.plugin);
		
		Button btn = (Button) v;

		if (btn.getText().equals(owner.context.getString(R.string.btn_plugin_enable)))
		{
			PluginSettings.log(" plugin settins enable plugin : " + owner.plugin.name);
			AlertDialog.Builder dialog = new AlertDialog.Builder(owner.context)
			.setIcon(R.drawable.logo)
			.setTitle(R.string.title_plugin_start)
			.setMessage(R.string.sum_plugin_start)
			.setPositiveButton(R.string.ok, new EnablePluginClickListener(this,btn))
			.setNegativeButton(R.string.cancel, new EnableCancelListener(this));

			if(alert)
				dialog.setMessage(owner.settings.getString(R.string.msg_plugin_start_alert));

			dialog.create().show();
		}
		else if (btn.getText().equals(owner.context.getString(R.string.btn_plugin_disable)))
		{
			PluginSettings.log(" plugin settins disable plugin : " + owner.plugin.name);
			new AlertDialog.Builder(owner.context)
			.setIcon(R.drawable.logo)
			.setTitle(R.string.title_plugin_stop)
			.setMessage(R.string.sum_plugin_stop)
			.setPositiveButton(R.string.ok, new DisablePluginClickListener(this,btn))
			.setNegativeButton(R.string.cancel, new DisableCancelListener(this))
			.create().show();
		}
	}
}
