/*
 * Wraps one HashMap that is reached through the static getMap and setMap. The public constructor
 * ignores its PluginFactory argument and starts with an empty map.
 */
package unnamed;

import java.util.HashMap;

public class PluginMapHolder
{
	private HashMap map;

	private PluginMapHolder()
	{
		super();
		map = new HashMap();
	}
	
	public PluginMapHolder(PluginFactory pluginFactory)
	{
		this();
	}
  
  public static HashMap setMap(PluginMapHolder v, HashMap map) {
	return v.map = map;
  }
  
  public static HashMap getMap(PluginMapHolder v) {
    return v.map;
  }
}
