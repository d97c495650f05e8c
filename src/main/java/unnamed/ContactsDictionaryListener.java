/*
 * On click, rebuilds the contacts dictionary and then marks contacts as imported in the shared
 * statistics data.
 */
package unnamed;

import android.view.View;

import com.sohu.inputmethod.settings.ContactsDictionary;
import com.sohu.inputmethod.settings.guide.GuideSettingsContact;
import com.sohu.inputmethod.settings.internet.UpgradeDictionary;

public class ContactsDictionaryListener implements View.OnClickListener {

	final GuideSettingsContact contact;
	public ContactsDictionaryListener(GuideSettingsContact parent_activity) {
		contact = parent_activity;
	}

	/**
	 * The contactsImported flag is set after reloadDictionary returns. The statistics singleton is
	 * fetched with the application context, not the activity.
	 */
	@Override
	public void onClick(View v) {
		new ContactsDictionary(contact).reloadDictionary();
		UpgradeDictionary.StatisticsData.getInstance(contact.getApplicationContext()).contactsImported = true;
	}
}
