/*
 * Turns second-based timestamps into local date and time text for display.
 */
package com.lorrorio.gminy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    /**
     * Local date and time of a timestamp in seconds, e.g. "05.03.2024 14:30".
     */
    public static String tsToDateTime(long seconds) {
        // A new SimpleDateFormat is made on each call, since that class is not thread-safe; the
        // device's default time zone and locale apply.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
