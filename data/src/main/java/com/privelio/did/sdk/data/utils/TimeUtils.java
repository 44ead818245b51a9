package com.privelio.did.sdk.data.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    private static final String DATE_AND_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private TimeUtils() {
        // Hide Implicit Constructor
    }

    /**
     * The device's current local date and time, e.g. "2024-05-01 13:45:07.120".
     */
    public static String getFormattedCurrentDateAndTime() {
        return new SimpleDateFormat(DATE_AND_TIME_FORMAT, Locale.US).format(new Date());
    }
}
