/*
 * Keeps one plugin's name, its PluginManager and the shared PluginInvokeHelper instance, plus an
 * optional payload; hasPayload reports true when the payload is non-null.
 */
package unnamed;

import com.sohu.inputmethod.plugin.PluginInvokeHelper;
import com.sohu.inputmethod.plugin.PluginManager;

public class PluginEntry
{
	private final String name;
	private PluginInvokeHelper invokeHelper;
	private PluginManager manager;
	private Object payload;
	
	public PluginEntry(String s, PluginManager pluginManager)
	{
		super();
		name = s;
		invokeHelper = PluginInvokeHelper.getInstance();
		manager = pluginManager;
	}
	
	public void setPayload(Object obj)
	{
		payload = obj;
	}
	
	public boolean hasPayload()
	{
		return payload != null;
	}
	
	public Object getPayload()
	{
		return payload;
	}
}
