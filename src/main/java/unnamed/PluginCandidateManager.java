package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;
import com.evrovan.inputmethod.plugin.manager.SogouCandidateManager;

import java.util.List;

/**
 * Passes a plugin's words to the running input method; with none running they are dropped.
 */
public class PluginCandidateManager implements SogouCandidateManager
{
	  public PluginCandidateManager()
	  {
	    super();
	  }

	  public void offerCandidates(List candidates)
	  {
	    if (SogouIME.instance != null)
	    {
	      SogouIME.instance.showPluginCandidates(candidates);
	    }
	  }
}
