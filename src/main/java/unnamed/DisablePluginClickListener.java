/*
 * Confirm button of the disable-plugin dialog built by PluginToggleClickListener, reaching the
 * preference and settings through owner.owner. It disables the plugin in the manager and drops its
 * name from the enabled set. It then relabels the tapped button with the enable text, so the next
 * tap offers enabling, and refreshes the settings state.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Button;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.PluginSettings;

class DisablePluginClickListener implements DialogInterface.OnClickListener
{
	final PluginToggleClickListener owner;
	final Button button;
	
	DisablePluginClickListener( PluginToggleClickListener owner, Button button )
	{
		this.owner = owner;
		this.button = button;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		PluginSettings.getPluginManager(owner.owner.settings).disablePlugin(owner.owner.plugin);
		PluginSettings.getEnabledPlugins(owner.owner.settings).remove (owner.owner.plugin.name);
		button.setText(owner.owner.context.getString(R.string.btn_plugin_enable));
		PluginSettings.refreshState(owner.owner.settings);
	}
}
