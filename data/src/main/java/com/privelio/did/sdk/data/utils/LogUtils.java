/*
 * Writes one log entry as four consecutive Android log lines under DID_TAG: timestamp, class and
 * method, message, then the priority's letter code. The warning and error methods differ only in
 * log level.
 */
package com.privelio.did.sdk.data.utils;

import android.util.Log;

public class LogUtils {

    /**
     * Labels are padded to the same width so the values line up in one column across the four
     * lines.
     */
    private static final String DATE_LOG_MESSAGE = "Date          : ";
    private static final String CLASS_AND_METHOD_LOG_MESSAGE = "Class & method: ";
    private static final String LOG_MESSAGE = "Message       : ";
    private static final String PRIORITY_LOG_MESSAGE = "Priority      : ";

    public static final String DID_TAG = "--DID";

    private LogUtils() {
        // Hide Implicit Constructor
    }

    public static void logWarningWithPriority(String className, String methodName, String message, LogMessagePriority priority) {
        Log.w(DID_TAG, DATE_LOG_MESSAGE + TimeUtils.getFormattedCurrentDateAndTime());
        Log.w(DID_TAG, CLASS_AND_METHOD_LOG_MESSAGE + className + "." + methodName);
        Log.w(DID_TAG, LOG_MESSAGE + message);
        // A null priority throws NullPointerException here, after the first three lines have
        // already been written.
        Log.w(DID_TAG, PRIORITY_LOG_MESSAGE + priority.getMessage());
    }

    public static void logErrorWithPriority(String className, String methodName, String message, LogMessagePriority priority) {
        Log.e(DID_TAG, DATE_LOG_MESSAGE + TimeUtils.getFormattedCurrentDateAndTime());
        Log.e(DID_TAG, CLASS_AND_METHOD_LOG_MESSAGE + className + "." + methodName);
        Log.e(DID_TAG, LOG_MESSAGE + message);
        Log.e(DID_TAG, PRIORITY_LOG_MESSAGE + priority.getMessage());
    }
}
