/*
 * Calls storeEvent on the given event and, only if that returns true, checkThreshold with
 * EVENTS_COUNT; the result holds the last step's value, so false from storeEvent skips the check.
 */
package com.my.tracker.async.commands;

import android.content.Context;

import com.my.tracker.TrackerConfig;
import com.my.tracker.database.Database;
import com.my.tracker.enums.ThresholdType;
import com.my.tracker.models.events.Event;

public final class EventCheckCommand extends DatabaseCommand<Boolean> {

    private Event event;

    public EventCheckCommand(String eventName, Event event, Database database, TrackerConfig trackerConfig, Context appContext) {
        super(eventName, database, trackerConfig, appContext);
        this.event = event;
    }

    @Override
    protected final void performWork() {
        result = storeEvent(event);
        if (result) {
            result = checkThreshold(ThresholdType.EVENTS_COUNT);
        }
    }
}
