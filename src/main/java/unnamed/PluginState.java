/*
 * Mutable flags for whether a plugin is enabled or failed, plus an untyped value.
 */
package unnamed;

public class PluginState
{
		public boolean enabled;
		public boolean failed;
		public Object value;
	  
	  public PluginState()
	  {
	    super();
	  }
}
