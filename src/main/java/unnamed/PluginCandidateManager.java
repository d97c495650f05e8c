/*
 * Empty implementation of SogouCandidateManager with only a default constructor.
 */
package unnamed;

import com.evrovan.inputmethod.plugin.manager.SogouCandidateManager;

public class PluginCandidateManager implements SogouCandidateManager
{
	  public PluginCandidateManager()
	  {
	    super();
	  }
}
