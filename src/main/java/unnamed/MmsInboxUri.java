/*
 * Exposes the MMS inbox content URI alongside the inherited MMS column names.
 */
package unnamed;

import android.net.Uri;

import com.sohu.inputmethod.sms.SogouTelephony$BaseMmsColumns;

public final class MmsInboxUri
    implements SogouTelephony$BaseMmsColumns
{

    public static final Uri inboxUri = Uri.parse("content://mms/inbox");

}
