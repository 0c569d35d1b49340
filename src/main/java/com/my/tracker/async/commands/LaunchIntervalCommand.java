/*
 * Stores a launch event, then statistics with an interval, then checks the TIME_INTERVAL
 * threshold, each step running only if the previous one returned true, with the result holding the
 * last step's value.
 */
package com.my.tracker.async.commands;

import android.content.Context;

import com.my.tracker.Logger;
import com.my.tracker.TrackerConfig;
import com.my.tracker.database.Database;
import com.my.tracker.enums.ThresholdType;
import com.my.tracker.factories.EventFactory;
import com.my.tracker.models.events.Event;
import com.my.tracker.models.events.EventStatistics;
import com.my.tracker.utils.PreferencesManager;

public final class LaunchIntervalCommand extends DatabaseCommand<Boolean> {

    /**
     * Not final because performWork may replace a zero value with the stored interval.
     */
    private long interval;
    private final Event launchEvent;
    private final EventStatistics statistics;

    public LaunchIntervalCommand(String eventName, Database database, TrackerConfig trackerConfig, long interval, Context appContext) {
        super(eventName, database, trackerConfig, appContext);
        this.interval = interval;
        // The launch event and statistics object are built once, when the command is constructed,
        // not when it runs.
        this.launchEvent = EventFactory.createEvent("launch", null);
        this.statistics = new EventStatistics();
    }

    @Override
    protected final void performWork() {
        result = storeEvent(launchEvent);

        // Fall back to the stored interval when none was given
        if (interval == 0L) {
            // A failure reading preferences is only logged; interval stays 0 and statistics are
            // still stored with it.
            try {
                final PreferencesManager preferenceManager = PreferencesManager.getProvider().get(appContext);
                if (preferenceManager != null) {
                    interval = preferenceManager.getInterval();
                }
            } catch (Throwable e) {
                Logger.log("PreferencesManager error: " + e);
            }
        }

        if (result) {
            result = storeStatistics(statistics, interval);
        }

        if (result) {
            result = checkThreshold(ThresholdType.TIME_INTERVAL);
        }
    }
}
