/*
 * Describes one plugin. Public fields serve display and ordering, and the types map's keys name
 * the plugin's types. The private serviceInfo, extra and cache are reached through static
 * accessors that take the instance as their first argument.
 */
package unnamed;

import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class PluginInfo
{
		public Drawable icon;
		public String author;
		public String description;
		public String name;
		public String version;
		public String pluginId;
		public String company;
		public boolean installed;
		public boolean visible;
		public int sortOrder;
	  private Object extra;
	  private ServiceInfo serviceInfo;
	  public HashMap types;
	  private HashMap cache;

	  public PluginInfo()
	  {
	    super();
	    // Both maps start empty, so toString can always print types, even before any type is
	    // added.
	    cache = new HashMap();
	    types = new HashMap();
	  }
	  
	  /**
	   * Static setters return the value just assigned.
	   */
	  public static ServiceInfo setServiceInfo(PluginInfo v, ServiceInfo serviceInfo) {
		return v.serviceInfo = serviceInfo;
	  }
	  
	  public static ServiceInfo getServiceInfo(PluginInfo v) {
	    return v.serviceInfo;
	  }
	  
	  public static Object getExtra(PluginInfo v) {
	    return v.extra;
	  }
	  
	  public static Object setExtra(PluginInfo v, Object extra) {
		return v.extra = extra;
	  }
	  
		public static HashMap getCache(PluginInfo v) {
	    return v.cache;
	  }
	  
	  public String toString()
	  {
	    // Needs serviceInfo set through setServiceInfo, because its name is read; types prints as
	    // its key set, for example [a, b].
	    return (new StringBuilder(" [[[[[[ ")).append("Plugin name = ").append(name).append("; Plugin version = ").append(version).append("; Plugin company = ").append(company).append("; Plugin type = ").append(types.keySet().toString()).append("; ").append("Plugin package Name = ").append(serviceInfo.name).append("; Plugin authoer = ").append(author).append(" ]]]]]]").toString();
	  }
}
