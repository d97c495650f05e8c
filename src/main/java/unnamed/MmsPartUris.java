/*
 * Holds the base MMS content URI, next to the column names the class inherits from
 * SogouTelephony$BaseMmsColumns.
 */
package unnamed;

import android.net.Uri;

import com.sohu.inputmethod.sms.SogouTelephony$BaseMmsColumns;

public final class MmsPartUris
    implements SogouTelephony$BaseMmsColumns
{

    /**
     * Content URI of all MMS messages; a message's address rows are at &lt;id&gt;/addr under it and
     * its parts at &lt;id&gt;/part.
     */
    public static final Uri baseUri = Uri.parse("content://mms");

}
