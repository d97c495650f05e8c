/*
 * A Preference row built from a PluginInfo, with a custom layout whose action button is looked up
 * and labelled again on every bind. The row click goes to PluginPreferenceHolder and the button
 * click to PluginToggleClickListener. Both listeners hold this row and read its context, settings
 * and plugin fields.
 */
package unnamed;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.settings.PluginSettings;

/**
 * One row of the plugin list: the plugin's icon, name, version and author, and a button that
 * enables or disables it. A tap on the row shows the plugin's description.
 */
public class PluginPreference extends Preference
{
	final Context context;
	final PluginSettings settings;
	final PluginInfo plugin;
	private Button actionButton;

	public PluginPreference(Context context, PluginSettings settings, PluginInfo plugin)
	{
		super(context);
		this.context = context;
		this.settings = settings;
		this.plugin = plugin;
		setTitle(plugin.name);
		// With a null author the summary is the version followed by two spaces.
		setSummary(plugin.version + "  " + (plugin.author == null ? "" : plugin.author));
		setIcon(plugin.icon);
		setOnPreferenceClickListener(new PluginPreferenceHolder(this));
	}

	/**
	 * Static access to the private button; it returns null until onBindView has run at least once.
	 */
	public static Button getActionButton(PluginPreference preference)
	{
		return preference.actionButton;
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		// Inflating with the parent but not attaching gives the row the parent's layout
		// parameters, while returning the view for the Preference to add itself.
		return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.plugin_preference, parent, false);
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		// onBindView can run many times for one row, so the button field and its listener are
		// replaced each time with the current bound view's button.
		actionButton = (Button) view.findViewById(R.id.btn_plugin_action);
		// The button follows whether the manager has the plugin started.
		actionButton.setText(context.getString(plugin.installed ? R.string.btn_plugin_disable : R.string.btn_plugin_enable));
		actionButton.setOnClickListener(new PluginToggleClickListener(this));
	}
}
