/*
 * Exposes the SMS inbox content URI together with the inherited row id and text message column
 * names.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import com.sohu.inputmethod.sms.SogouTelephony$TextBasedSmsColumns;

public final class SmsInboxUri
    implements BaseColumns, SogouTelephony$TextBasedSmsColumns
{

    public static final Uri inboxUri = Uri.parse("content://sms/inbox");

}
