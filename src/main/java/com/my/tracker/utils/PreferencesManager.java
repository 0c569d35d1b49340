package com.my.tracker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tracker's values kept in SharedPreferences.
 */
public final class PreferencesManager {

    private static final String PREFERENCES_NAME = "tracker_preferences";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_INTERVAL = "interval";

    private static final Provider provider = new Provider();

    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static Provider getProvider() {
        return provider;
    }

    /**
     * Saves the timestamp; when one was saved before, the time between the two becomes the
     * stored interval.
     */
    public void setTimestamp(long timestamp) {
        final long previous = preferences.getLong(KEY_TIMESTAMP, 0L);
        final SharedPreferences.Editor editor = preferences.edit().putLong(KEY_TIMESTAMP, timestamp);
        // 0 marks no earlier timestamp, so the first call stores no interval; 1000 then 4000
        // stores 3000.
        if (previous != 0L) {
            editor.putLong(KEY_INTERVAL, timestamp - previous);
        }
        // commit writes synchronously, so timestamp and interval are saved together before this
        // returns.
        editor.commit();
    }

    /**
     * The time between the last two saved timestamps, 0 until two were saved.
     */
    public long getInterval() {
        return preferences.getLong(KEY_INTERVAL, 0L);
    }

    public static final class Provider {

        private Provider() {
        }

        public PreferencesManager get(Context context) {
            // Each call builds a new manager over the same named preferences, holding only the
            // application context.
            return new PreferencesManager(context.getApplicationContext());
        }
    }
}
