/*
 * Sends tracker messages to the Android debug log under the "Tracker" tag.
 */
package com.my.tracker;

import android.util.Log;

public final class Logger {

    private static final String TAG = "Tracker";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
