package com.my.tracker;

/**
 * The thresholds the commands check the stored events against.
 */
public final class TrackerConfig {

    /**
     * Fixed when the config is made; there are no setters.
     */
    private final int eventsCountThreshold;
    private final long timeIntervalThreshold;

    /**
     * @param eventsCountThreshold  how many stored events reach the EVENTS_COUNT threshold
     * @param timeIntervalThreshold what total of stored launch intervals (ms) reaches the
     *                              TIME_INTERVAL threshold
     */
    public TrackerConfig(int eventsCountThreshold, long timeIntervalThreshold) {
        this.eventsCountThreshold = eventsCountThreshold;
        this.timeIntervalThreshold = timeIntervalThreshold;
    }

    public int getEventsCountThreshold() {
        return eventsCountThreshold;
    }

    public long getTimeIntervalThreshold() {
        return timeIntervalThreshold;
    }
}
