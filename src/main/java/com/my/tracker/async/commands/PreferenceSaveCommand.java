/*
 * Saves a timestamp through the preferences manager on the background thread and reports true
 * unless an exception is thrown.
 */
package com.my.tracker.async.commands;

import android.content.Context;

import com.my.tracker.Logger;
import com.my.tracker.utils.PreferencesManager;

public final class PreferenceSaveCommand extends AsyncCommand<Boolean> {

    private final long timestamp;

    public PreferenceSaveCommand(long timestamp, Context appContext) {
        super(appContext);
        this.timestamp = timestamp;
    }

    @Override
    protected final void performWork() {
        // Preset to false so that a thrown exception leaves a false result.
        result = false;

        try {
            final PreferencesManager preferenceManager = PreferencesManager.getProvider().get(appContext);

            if (preferenceManager != null) {
                preferenceManager.setTimestamp(timestamp);
            }
            // Also true when no preferences manager is available and nothing was saved.
            result = true;
        } catch (Exception e) {
            Logger.log("Preference manager exception");
        }
    }
}
