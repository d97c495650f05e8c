/*
 * Receives the result of an asynchronous contacts query and turns each contact name into a user
 * word for the input engine. Each name of at most 10 characters is stripped down to its CJK
 * ideographs, and it is learned if two or more remain. When filtering changed the name, the
 * filtered form is mapped to the original in the shared contacts cache. After a non-empty pass,
 * the cache and the user dictionary are saved and the pending flag is cleared. The name count is
 * then reported to the import notifier, while importing, and always to settings; handleMessage
 * separately routes refresh and re-query messages to the dictionary.
 */
package unnamed;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.sohu.inputmethod.settings.ContactsDictionary;
import com.sohu.inputmethod.settings.SettingManager;

/**
 * This class is used to update the contacts into cache.
 * 
 */
public final class ContactsQueryHandler extends AsyncQueryHandler {
	
	/**
	 * Owning dictionary, passed to the static ContactsDictionary helpers to reach its engine
	 * interface, context and query flags.
	 */
	final ContactsDictionary  dictionary;
    
    public ContactsQueryHandler(ContactsDictionary dictionary, Context context) {
        super(context.getContentResolver());
        this.dictionary = dictionary;
    }
    
    //filter the Chinese name from the query result.
    private boolean filterChineseName(StringBuilder builder){
    	// Deletes in place every character outside U+4E00..U+9FBB. The index advances only when a
    	// character is kept, because a deletion shifts the next character into position i. The
    	// result is true only when at least two characters survive: "张a三" becomes "张三" and returns
    	// true, while "李Lee" becomes "李" and returns false.
    	int i = 0;
    	char tmp = 0;
    	//judge whether it is Chinese name.
    	while(i < builder.length()){
    		tmp = builder.charAt(i);
    		if((tmp >= 0x4E00 && tmp <= 0x9FBB)){
    			i++;
    		} else {
    			//delete it if it is not Chinese char.
    			builder.deleteCharAt(i);
    		}
    	}
    	
    	if(builder.length() > 1){
    		return true;
    	}
    	return false;
    }

    /**
     * Message 2 schedules a refresh and message 100 reruns the contacts query. All other codes go
     * to AsyncQueryHandler, which is what delivers onQueryComplete.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                dictionary.scheduleRefresh();
                break;
            case 100:
                ContactsDictionary.runQuery(dictionary);
                break;
            default:
                super.handleMessage(msg);
        }
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor c) {
        
        // A null cursor returns before the cache, settings or import notification are touched.
        if (c == null) {
            return;
        }
        int nameCount = 0;
        int resultCount = c.getCount();
        ContactsDictionary.log("Query Result: Count = " + resultCount + ", ColCount = " + c.getColumnCount());
        // The cache is cleared even when the result turns out empty, but it is saved only in the
        // branch that reads rows.
        ContactsDictionary.getCache().clear();
        if (resultCount != 0 && c.moveToFirst()) {
            String name;
            StringBuilder builder = new StringBuilder();
            do {
                // One builder is reused for every row, so it is emptied before each name is
                // appended.
                builder.setLength(0);
                // Column 1 of the projection is read as the display name.
                name = ContactsDictionary.emptyIfNull(c.getString(1));
                //It's valid name if it is at most 10 characters.
                if(name.length() > 10){
                	// Inside a do-while, continue jumps to the moveToNext condition, so a skipped
                	// long name still advances the cursor.
                	continue;
                }
                
                builder.append(name);
                ContactsDictionary.log("Query Name[" + c.getPosition() + "] = " + builder);
                if(filterChineseName(builder)){
                	// The filtered text, not the original name, is learned; 767 is passed to
                	// learnWord unchanged.
                	ContactsDictionary.log("Formated Name[" + c.getPosition() + "] = " + name);
                	//learn the name as a user word.
                	ContactsDictionary.getImeInterface(dictionary).learnWord(builder.toString(), null,767);
                	// Only names that filtering changed enter the cache. For example, "王小明Tom" is
                	// stored under key "王小明" with the original name as its value.
                	if(!name.equals(builder.toString())){
                		ContactsDictionary.getCache().addEntry(builder.toString(), name);
                	}
                    nameCount++;
                }
            } while (c.moveToNext());
            //save cache file.
            ContactsDictionary.saveCache(ContactsDictionary.getCache());
            // nameCount counts only names that passed the filter, not all rows read.
            ContactsDictionary.log("Save the Results.total=" + nameCount);
            ContactsDictionary.getImeInterface(dictionary).saveUserDict();
            // The pending flag is cleared only when at least one row was read.
            ContactsDictionary.setQueryPending(dictionary, false);
        } else {
            ContactsDictionary.log("Query Result is Null.");
        }
        
        // The cursor is closed only after the loop, because getString and getPosition read from it
        // row by row.
        c.close();
        
        if (ContactsDictionary.isImporting(dictionary)) {
            ContactsDictionary.notifyImported(
                    dictionary, ContactsDictionary.getContext(dictionary), nameCount);
        }
        // The count is written to settings on every non-null result, so an empty query stores 0.
        SettingManager.getInstance(ContactsDictionary.getContext(dictionary)).setContactsCount(nameCount);
        SettingManager.getInstance(ContactsDictionary.getContext(dictionary)).commit();
        
    }
}
