package com.my.tracker.models.events;

/**
 * Statistics of one launch, stored with its interval.
 */
public final class EventStatistics {

    /**
     * Set once when the object is built, not when it is stored.
     */
    private final long timestamp = System.currentTimeMillis();

    public long getTimestamp() {
        return timestamp;
    }
}
