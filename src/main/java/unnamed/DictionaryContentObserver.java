/*
 * Asks the contacts dictionary to schedule a refresh on every content change, whatever selfChange
 * says; ContentObserver delivers each callback on the given handler.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.sohu.inputmethod.settings.ContactsDictionary;

/* Inner Class of ContactsDictionary */
public class DictionaryContentObserver extends ContentObserver {

	final ContactsDictionary dictionary;

	public DictionaryContentObserver(ContactsDictionary dictionary2,
			Handler handler) {
		super(handler);
		this.dictionary = dictionary2;
	}

	@Override
	public void onChange(boolean selfChange) {
		dictionary.scheduleRefresh();
	}
}
