/*
 * Reveals the second image on the contact screen on the first long press, using the long-pressed
 * flag as a one-shot latch.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.guide.GuideSettingsContact;

public class ContactLongClickListener implements View.OnLongClickListener {

	final GuideSettingsContact contact;
	public ContactLongClickListener(GuideSettingsContact parent_activity) {
		contact = parent_activity;
	}

	/**
	 * Later long presses skip the block because the flag stays true. Returning false leaves the
	 * long click unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (!GuideSettingsContact.getLongPressed(contact)) {
			GuideSettingsContact.setLongPressed(contact, Boolean.valueOf(true));
			GuideSettingsContact.getSecondImage(contact).setVisibility(View.VISIBLE);
		}
		return false;
	}

}
