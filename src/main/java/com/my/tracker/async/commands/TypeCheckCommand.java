/*
 * Runs only checkThreshold for the type given at construction, with no storing step before it, and
 * reports that Boolean to the callback.
 */
package com.my.tracker.async.commands;

import android.content.Context;

import com.my.tracker.TrackerConfig;
import com.my.tracker.database.Database;
import com.my.tracker.enums.ThresholdType;

public final class TypeCheckCommand extends DatabaseCommand<Boolean> {

    private ThresholdType type;

    public TypeCheckCommand(String eventName, ThresholdType type, Database database, TrackerConfig trackerConfig, Context appContext) {
        super(eventName, database, trackerConfig, appContext);
        this.type = type;
    }

    @Override
    protected final void performWork() {
        result = checkThreshold(type);
    }
}
