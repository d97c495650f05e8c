/*
 * Carries out PluginSettings' screen steps that are posted from the loader thread and from
 * dialogs.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.sohu.inputmethod.settings.PluginSettings;

/**
 * Runs on the plugin screen's thread: 0 shows the progress indicator, 1 shows the built plugin
 * list, 3 opens the settings of the plugin in obj.
 */
public class PluginSettingsHandler extends Handler
{
	final PluginSettings settings;

	/**
	 * The no-argument Handler constructor binds to the creating thread's looper, so this must be
	 * created on the screen's UI thread.
	 */
	public PluginSettingsHandler(PluginSettings settings)
	{
		this.settings = settings;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 0:
			settings.setProgressBarIndeterminateVisibility(true);
			break;
		case 1:
			// Relies on the loader having stored the screen before it sent message 1.
			settings.setPreferenceScreen(PluginSettings.getScreen(settings));
			settings.setProgressBarIndeterminateVisibility(false);
			break;
		case 3:
			// obj must be a PluginInfo, or the cast throws.
			PluginSettings.getPluginManager(settings).startSettings((PluginInfo) msg.obj);
			break;
		}
	}
}
