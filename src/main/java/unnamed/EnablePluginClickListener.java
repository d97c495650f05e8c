/*
 * Confirm button of the enable-plugin dialog built by PluginToggleClickListener, reaching the
 * preference and settings through owner.owner. It enables the plugin in the manager and adds its
 * name to the enabled set. It then relabels the tapped button with the disable text, so the next
 * tap offers disabling, and refreshes the settings state.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Button;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.PluginSettings;

class EnablePluginClickListener implements DialogInterface.OnClickListener
{
	final PluginToggleClickListener owner;
	final Button button;
	
	EnablePluginClickListener(PluginToggleClickListener owner, Button button)
	{
		this.owner = owner;
		this.button = button;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		PluginSettings.getPluginManager(owner.owner.settings).enablePlugin(owner.owner.plugin);
		PluginSettings.getEnabledPlugins(owner.owner.settings).add(owner.owner.plugin.name);
		button.setText(owner.owner.context.getString(R.string.btn_plugin_disable));
		PluginSettings.refreshState(owner.owner.settings);
	}
}
