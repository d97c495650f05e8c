/*
 * Ends the running guide whenever the IME reports a configuration change.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.settings.guide.Guide;

public class GuideConfigChangeListener implements SogouIME.onConfigurationChangedListener {

	final Guide guide;
	private GuideConfigChangeListener(Guide parent_activity) {
		guide = parent_activity;
	}

	/**
	 * Only this constructor is public, so a caller must hold a GuideAccessTag; the tag itself is
	 * not kept.
	 */
	public GuideConfigChangeListener(Guide parent_activity, GuideAccessTag tag) {
		this(parent_activity);
	}

	@Override
	public void onConfigurationChanged() {
		guide.finishGuide();
	}

}
