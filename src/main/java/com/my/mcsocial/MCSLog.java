/*
 * Writes library messages to the Android log under one tag, formatting only when arguments are
 * given.
 */
package com.my.mcsocial;

import android.util.Log;

/**
 * Logging of the social library. Messages with arguments are String.format patterns.
 */
public class MCSLog {

    private static final String TAG = "MCSocial";

    public static void v(String message, Object... args) {
        Log.v(TAG, format(message, args));
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    /** Logs the name of the calling method. */
    public static void function() {
        // Index 0 is this method itself, so index 1 is the method that called function.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.v(TAG, caller.getClassName() + "." + caller.getMethodName());
    }

    private static String format(String message, Object... args) {
        // With no arguments the message is logged as it is, so v("100%") prints "100%" instead of
        // going through String.format.
        return args.length > 0 ? String.format(message, args) : message;
    }
}
