/*
 * Exposes the content URI of all SMS messages with the inherited row id and text message column
 * names.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import com.sohu.inputmethod.sms.SogouTelephony$TextBasedSmsColumns;

public final class SmsUri
    implements BaseColumns, SogouTelephony$TextBasedSmsColumns
{

    public static final Uri smsUri = Uri.parse("content://sms");

}
