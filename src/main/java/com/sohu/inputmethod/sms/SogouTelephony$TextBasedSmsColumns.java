/*
 * Column names of the SMS provider's table, used by InboxSmsObserver to read each row.
 */
package com.sohu.inputmethod.sms;

/**
 * Columns of a text message (SMS) row in the telephony provider.
 */
public interface SogouTelephony$TextBasedSmsColumns {

    public static final String TYPE = "type";
    /**
     * Id of the conversation the message belongs to.
     */
    public static final String THREAD_ID = "thread_id";
    /** The other party's number. */
    public static final String ADDRESS = "address";
    public static final String PERSON = "person";
    /** Milliseconds since the epoch. */
    public static final String DATE = "date";
    public static final String READ = "read";
    public static final String STATUS = "status";
    public static final String PROTOCOL = "protocol";
    public static final String BODY = "body";
    public static final String SERVICE_CENTER = "service_center";
    /**
     * Non-zero when the message is locked.
     */
    public static final String LOCKED = "locked";
    public static final String ERROR_CODE = "error_code";
    /**
     * The provider names this column sub_id; if the provider has no such column, InboxSmsObserver
     * reads it as 0.
     */
    public static final String SUBSCRIPTION_ID = "sub_id";
}
