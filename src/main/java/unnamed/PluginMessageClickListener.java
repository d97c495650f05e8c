/*
 * Dialog button listener that posts a message with what 3 and the owning preference's plugin in
 * obj to the PluginSettings handler, which decides what follows.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Message;

import com.sohu.inputmethod.settings.PluginSettings;

class PluginMessageClickListener implements android.content.DialogInterface.OnClickListener
{
	final PluginPreferenceHolder owner;
	
	PluginMessageClickListener(PluginPreferenceHolder owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// A fresh Message is constructed here instead of being obtained from the handler.
		Message message = new Message();
		
		message.what = 3;
		message.obj = owner.preference.plugin;
		
		PluginSettings.getHandler(owner.preference.settings).sendMessage(message);
	}
}
