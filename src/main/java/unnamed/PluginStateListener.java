package unnamed;

/**
 * Callbacks for a plugin being enabled, installed, uninstalled or updated, each given the plugin's
 * PluginInfo.
 */
public interface PluginStateListener
{
	public abstract void onEnabled(PluginInfo plugininfo);

	public abstract void onInstalled(PluginInfo plugininfo);

	public abstract void onUninstalled(PluginInfo plugininfo);

	public abstract void onUpdated(PluginInfo plugininfo);
}
