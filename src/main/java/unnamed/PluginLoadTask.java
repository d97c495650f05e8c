/*
 * Fills the plugin settings screen on another thread; message 0 and message 1 bracket the scan in
 * that order.
 */
package unnamed;

import com.sohu.inputmethod.settings.PluginSettings;

/**
 * Scans the installed plugins off the UI thread and builds the list screen; the handler shows
 * the progress (message 0) and then the screen (message 1).
 */
public class PluginLoadTask implements Runnable
{
	final PluginSettings settings;

	/**
	 * The handler argument is not stored; run() reads the handler from settings instead.
	 */
	public PluginLoadTask(PluginSettings settings, PluginSettingsHandler handler)
	{
		this.settings = settings;
	}

	public void run()
	{
		PluginSettings.getHandler(settings).sendEmptyMessage(0);
		// The screen must be stored before message 1 is sent, because the handler reads it back
		// with getScreen.
		PluginSettings.setScreen(settings, PluginSettings.buildScreenFor(settings));
		PluginSettings.getHandler(settings).sendEmptyMessage(1);
	}
}
