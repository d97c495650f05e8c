/*
 * Records the first IME switch made while the guide auto-advances.
 */
package unnamed;

import com.evrovan.inputmethod.mi.SogouIME;
import com.sohu.inputmethod.settings.guide.Guide;

public class GuideImeSwitchListener implements SogouIME.ImeSwitchDialogListener {

	final Guide guide;
	private GuideImeSwitchListener(Guide parent_activity) {
		guide = parent_activity;
	}

	public GuideImeSwitchListener(Guide parent_activity, GuideAccessTag tag) {
		this(parent_activity);
	}

	/**
	 * Only the first switch is stored, because autoAdvance is then cleared; later switches are
	 * ignored until the flag is set again.
	 */
	@Override
	public void onImeSwitch(int position, int index) {
		if (Guide.isAutoAdvance(guide)) {
			Guide.setSelectedSubtype(guide, index);
			Guide.setSelectedIndex(guide, position);
			Guide.setAutoAdvance(guide, false);
		}
	}

}
