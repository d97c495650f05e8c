package com.sohu.inputmethod.sms;

/**
 * Columns of a multimedia message (MMS) row in the telephony provider.
 */
public interface SogouTelephony$BaseMmsColumns {
}
