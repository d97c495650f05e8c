/*
 * Click listener of a plugin row that builds a new description dialog on each tap.
 */
package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;

import com.evrovan.inputmethod.mi.R;

/**
 * Row tap of a plugin: shows the plugin's description; its settings button asks PluginSettings
 * (message 3) to open the plugin's own settings.
 */
class PluginPreferenceHolder implements Preference.OnPreferenceClickListener
{
	final PluginPreference preference;

	PluginPreferenceHolder(PluginPreference preference)
	{
		this.preference = preference;
	}

	@Override
	public boolean onPreferenceClick(Preference pref)
	{
		// The settings button's listener gets this holder so it can reach the row's plugin; Cancel
		// has no listener and just dismisses.
		new AlertDialog.Builder(preference.context)
		.setIcon(R.drawable.logo)
		.setTitle(preference.plugin.name)
		.setMessage(preference.plugin.description)
		.setPositiveButton(R.string.btn_plugin_settings, new PluginMessageClickListener(this))
		.setNegativeButton(R.string.cancel, null)
		.create().show();
		// true reports the click as handled, so no further default handling of the preference
		// runs.
		return true;
	}
}
