/*
 * Plain holder for a plugin's name, path and version, all public and unset at construction.
 */
package unnamed;

public class PluginDescriptor
{
	public String name;
	public String path;
	public String version;
	
	public PluginDescriptor()
	{
		super();
	}
}
