/*
 * Keeps tracker events and per-launch intervals in two SQLite tables, tagging each row with an
 * event name so counts and sums can be taken per name. The insert methods turn their input into
 * ContentValues and report success when the row id is not -1. getEventsCount and getIntervalsSum
 * run aggregate queries over the rows stored for one name. SQLiteOpenHelper opens connections
 * lazily and runs onCreate the first time the file is opened.
 */
package com.my.tracker.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.my.tracker.models.events.Event;
import com.my.tracker.models.events.EventStatistics;

import org.json.JSONObject;

/**
 * The tracker's stored events and launch statistics, in SQLite.
 */
public final class Database extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "tracker.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_EVENTS = "events";
    private static final String TABLE_STATISTICS = "statistics";

    public Database(Context context) {
        // The application context keeps the helper from holding an Activity. SQLiteOpenHelper
        // calls onCreate when no database file exists yet, and onUpgrade only once
        // DATABASE_VERSION is raised.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " event_name TEXT NOT NULL, name TEXT NOT NULL, params TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_STATISTICS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " event_name TEXT NOT NULL, launch_interval INTEGER NOT NULL, timestamp INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return whether the event was stored under eventName
     */
    public boolean insertEvent(String eventName, Event event) {
        final ContentValues values = new ContentValues();
        values.put("event_name", eventName);
        values.put("name", event.getName());
        // Parameters are stored as one JSON object string, such as {"level":"3"}. A null map
        // leaves the column NULL, which the params column allows.
        values.put("params", event.getParams() != null ? new JSONObject(event.getParams()).toString() : null);
        // insert reports a failed insert by returning -1 rather than by throwing, so false is the
        // caller's only failure signal.
        return getWritableDatabase().insert(TABLE_EVENTS, null, values) != -1;
    }

    /**
     * @return whether the statistics were stored under eventName
     */
    public boolean insertStatistics(String eventName, EventStatistics statistics, long interval) {
        final ContentValues values = new ContentValues();
        values.put("event_name", eventName);
        values.put("launch_interval", interval);
        values.put("timestamp", statistics.getTimestamp());
        return getWritableDatabase().insert(TABLE_STATISTICS, null, values) != -1;
    }

    public long getEventsCount(String eventName) {
        // Counts only rows whose event_name equals the bound argument; the ? placeholder keeps the
        // name out of the SQL text.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_EVENTS, "event_name = ?", new String[]{eventName});
    }

    /**
     * @return the total of the launch intervals stored under eventName
     */
    public long getIntervalsSum(String eventName) {
        // TOTAL gives 0.0 instead of NULL when no row matches, and longForQuery reads that as 0.
        // Stored intervals of 300 and 450 give 750.
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT TOTAL(launch_interval) FROM " + TABLE_STATISTICS + " WHERE event_name = ?", new String[]{eventName});
    }
}
