/*
 * Converts raw PDU header bytes into the string form in which text header values are stored.
 */
package com.sohu.inputmethod.sms;

import java.io.UnsupportedEncodingException;

/**
 * Header values of an MMS PDU as the provider keeps them.
 */
public class SogouPduHeaders {

    /**
     * The bytes as a string of one char per byte (ISO-8859-1), as text header values such as the
     * transaction id are stored.
     */
    public static String toIsoString(byte[] bytes) {
        try {
            // Each byte becomes the char with the same value, so the byte 0xE9 gives U+00E9.
            return new String(bytes, "iso-8859-1");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }
}
