/*
 * Implements SogouPluginTypeChangedObserverNative but only stores the PluginManager it is built
 * with; it declares no methods of its own.
 */
package unnamed;

import com.sohu.inputmethod.plugin.PluginManager;
import com.sohu.inputmethod.plugin.SogouPluginTypeChangedObserverNative;

public class PluginTypeChangedObserver implements SogouPluginTypeChangedObserverNative
{
  private PluginManager manager;
  
  public PluginTypeChangedObserver(PluginManager pluginmanager)
  {
    manager = pluginmanager;
  }

}
