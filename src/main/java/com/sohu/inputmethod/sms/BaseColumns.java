package com.sohu.inputmethod.sms;

/**
 * Columns every row of the telephony provider has.
 */
public interface BaseColumns {

    /** The row's unique id. */
    public static final String _ID = "_id";
}
