/*
 * Small helpers that convert between date strings and milliseconds, parse numbers, and check or
 * complete web addresses.
 */
package com.sohu.util;

import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
    /**
     * Parses time with the SimpleDateFormat pattern format; null when it does not match.
     */
    public static Long convertTimeFromStringToLong(String format, String time) {
        try {
            // A new SimpleDateFormat is made on each call because an instance keeps state while
            // parsing. parse reads from the start of time and ignores any text after a match.
            return new SimpleDateFormat(format).parse(time).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats the millisecond time with the SimpleDateFormat pattern format; null for a null time.
     */
    public static String convertTimeFromLongtoString(String format, Long time) {
        if (time == null) {
            return null;
        }
        return new SimpleDateFormat(format).format(new Date(time));
    }

    /**
     * The decimal number in value; null when it is not one.
     */
    public static Long parseStringToLong(String value) {
        try {
            // An optional sign is accepted; spaces, decimals, values beyond the long range and
            // null all give null.
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Whether url looks like a web address (a scheme is not required); false for null.
     */
    public static boolean isLegalUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Prefixes http:// to a url that has no scheme.
     */
    public static String makeUrlLegal(String url) {
        // Any "://" in the string counts as a scheme; a null url throws NullPointerException.
        if (url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }
}
