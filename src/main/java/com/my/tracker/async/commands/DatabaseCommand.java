package com.my.tracker.async.commands;

import android.content.Context;

import com.my.tracker.TrackerConfig;
import com.my.tracker.database.Database;
import com.my.tracker.enums.ThresholdType;
import com.my.tracker.models.events.Event;
import com.my.tracker.models.events.EventStatistics;

/**
 * A command working on the events stored in the database under one event name.
 */
public abstract class DatabaseCommand<T> extends AsyncCommand<T> {

    /**
     * Every row this command stores and every threshold it checks uses this one event name.
     */
    private final String eventName;
    private final Database database;
    private final TrackerConfig trackerConfig;

    DatabaseCommand(String eventName, Database database, TrackerConfig trackerConfig, Context context) {
        super(context);
        this.eventName = eventName;
        this.database = database;
        this.trackerConfig = trackerConfig;
    }

    protected final boolean storeEvent(Event event) {
        return database.insertEvent(eventName, event);
    }

    protected final boolean storeStatistics(EventStatistics statistics, long interval) {
        return database.insertStatistics(eventName, statistics, interval);
    }

    /**
     * @return whether the events stored under the event name have reached the configured threshold
     * of that type: the number of events, or the total of the stored launch intervals
     */
    protected final boolean checkThreshold(ThresholdType type) {
        switch (type) {
            case EVENTS_COUNT:
                // Equal counts as reached: with an events-count threshold of 10, the tenth stored
                // event makes this true.
                return database.getEventsCount(eventName) >= trackerConfig.getEventsCountThreshold();
            case TIME_INTERVAL:
                return database.getIntervalsSum(eventName) >= trackerConfig.getTimeIntervalThreshold();
            default:
                // Any other threshold type never counts as reached.
                return false;
        }
    }
}
