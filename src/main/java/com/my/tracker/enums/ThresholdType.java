/*
 * Chooses which stored measure a threshold check compares: event count or summed launch interval.
 */
package com.my.tracker.enums;

public enum ThresholdType {
    EVENTS_COUNT,
    TIME_INTERVAL
}
