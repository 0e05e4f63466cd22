package com.lantelio.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Times as the server writes them, e.g. the session's start and end: "yyyy-MM-dd HH:mm:ss".
 */
public final class TimeUtil {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    private TimeUtil() {
    }

    public static long getCurTimeMilisec() {
        return System.currentTimeMillis();
    }

    public static long getTimeMilisec(String time) throws ParseException {
        // A new formatter on each call, as SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits ASCII; the device time zone applies.
        return new SimpleDateFormat(FORMAT, Locale.US).parse(time).getTime();
    }

    /**
     * Now, in the server's format, e.g. a scan's start and end times.
     */
    public static String getCurDateTime() {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new java.util.Date());
    }
}
