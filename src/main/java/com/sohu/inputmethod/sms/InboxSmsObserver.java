/*
 * Turns newly received text messages into media transfers. On each change notification, it reads
 * every inbox row whose id is above a stored high-water mark, passes each body to
 * SogouMediaUtilty, and starts a MediaTransferThread for every message in which media was found.
 * The mark lives in the default SharedPreferences under lastIdKey. The constructor seeds the mark
 * once, onChange raises it after each pass, and getLatestSmsId reads the current top id.
 */
package com.sohu.inputmethod.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import com.evrovan.inputmethod.mi.R;
import com.sohu.inputmethod.multimedia.SogouMediaUtilty;

import java.util.ArrayList;
import java.util.List;

import unnamed.MediaTransferThread;
import unnamed.SmsInboxUri;

/**
 * Watches the SMS provider for received messages that carry media links (pinyin.cn short links,
 * see SogouMediaUtilty) and starts the transfer that turns each into a multimedia message. The
 * inbox ids up to pref_last_sms_id_transfered_to_mms are done: messages that were there before the
 * first start are left as they are.
 */
public class InboxSmsObserver extends ContentObserver {
    private final Context context;
    private final ContentResolver resolver;
    private final SharedPreferences preferences;
    private final String lastIdKey;

    public InboxSmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        resolver = context.getContentResolver();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        lastIdKey = context.getString(R.string.pref_last_sms_id_transfered_to_mms);
        // The mark is seeded with the current top id only on the very first run. commit writes it
        // before the constructor returns, so even the first onChange skips the older messages.
        if (!preferences.contains(lastIdKey)) {
            preferences.edit().putInt(lastIdKey, getLatestSmsId(resolver)).commit();
        }
    }

    /**
     * The highest id in the SMS inbox, 0 when it is empty or cannot be read.
     */
    public static int getLatestSmsId(ContentResolver resolver) {
        int id = 0;
        // Only the id column is fetched, highest first, so the first row holds the answer.
        Cursor cursor = resolver.query(SmsInboxUri.inboxUri, new String[] { BaseColumns._ID }, null, null,
                BaseColumns._ID + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Each inbox message newer than the last one looked at whose text holds media gets its own
     * transfer, numbered by the message's id.
     */
    @Override
    public void onChange(boolean selfChange) {
        int lastId = preferences.getInt(lastIdKey, 0);
        // Only rows with ids above the mark are read, oldest first, so a repeated notification
        // does not redo messages that are already handled.
        Cursor cursor = resolver.query(SmsInboxUri.inboxUri, null, BaseColumns._ID + " > ?",
                new String[] { String.valueOf(lastId) }, BaseColumns._ID + " ASC");
        // A failed query leaves the mark where it was, so these messages are looked at on the next
        // notification.
        if (cursor == null) {
            return;
        }
        int newestId = lastId;
        while (cursor.moveToNext()) {
            SogouMessageItem item = readMessage(cursor);
            // Every row raises the mark, whether or not it has media, so a message without links
            // is not read again.
            newestId = Math.max(newestId, item.getId());
            List mediaList = new ArrayList();
            if (SogouMediaUtilty.replaceSogouMediaWithRealMedia(context,
                    string(cursor, SogouTelephony$TextBasedSmsColumns.BODY), mediaList)) {
                // Example: with the mark at 40 and new rows 41 and 42, where only 42 has a link,
                // one transfer named "42" starts and the mark becomes 42.
                new MediaTransferThread(context, String.valueOf(item.getId()), item, mediaList).start();
            }
        }
        cursor.close();
        // The mark is written only when the pass saw a newer row, which avoids a needless commit.
        if (newestId != lastId) {
            preferences.edit().putInt(lastIdKey, newestId).commit();
        }
    }

    private static SogouMessageItem readMessage(Cursor cursor) {
        SogouMessageItem item = new SogouMessageItem();
        SogouMessageItem.setMessageId(item, integer(cursor, BaseColumns._ID));
        SogouMessageItem.setThreadId(item, integer(cursor, SogouTelephony$TextBasedSmsColumns.THREAD_ID));
        SogouMessageItem.setMessageType(item, integer(cursor, SogouTelephony$TextBasedSmsColumns.TYPE));
        SogouMessageItem.setAddress(item, string(cursor, SogouTelephony$TextBasedSmsColumns.ADDRESS));
        int date = cursor.getColumnIndex(SogouTelephony$TextBasedSmsColumns.DATE);
        // The date is read as a long because milliseconds since the epoch do not fit in the int
        // that integer() returns.
        SogouMessageItem.setDate(item, date >= 0 ? cursor.getLong(date) : 0);
        SogouMessageItem.setReadFlag(item, integer(cursor, SogouTelephony$TextBasedSmsColumns.READ));
        SogouMessageItem.setStatus(item, integer(cursor, SogouTelephony$TextBasedSmsColumns.STATUS));
        SogouMessageItem.setProtocol(item, integer(cursor, SogouTelephony$TextBasedSmsColumns.PROTOCOL));
        SogouMessageItem.setPersonId(item, integer(cursor, SogouTelephony$TextBasedSmsColumns.PERSON));
        SogouMessageItem.setBody(item, string(cursor, SogouTelephony$TextBasedSmsColumns.BODY));
        SogouMessageItem.setServiceCenter(item, string(cursor, SogouTelephony$TextBasedSmsColumns.SERVICE_CENTER));
        // Any non-zero value counts as locked.
        SogouMessageItem.setLocked(item, integer(cursor, SogouTelephony$TextBasedSmsColumns.LOCKED) != 0);
        SogouMessageItem.setErrorCode(item, integer(cursor, SogouTelephony$TextBasedSmsColumns.ERROR_CODE));
        SogouMessageItem.setSubscriptionId(item, integer(cursor, SogouTelephony$TextBasedSmsColumns.SUBSCRIPTION_ID));
        return item;
    }

    /** A column the provider lacks reads as 0. */
    private static int integer(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getInt(index) : 0;
    }

    /**
     * A column the provider lacks reads as null.
     */
    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }
}
