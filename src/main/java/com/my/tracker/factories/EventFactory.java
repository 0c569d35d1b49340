package com.my.tracker.factories;

import com.my.tracker.models.events.Event;

import java.util.Map;

public final class EventFactory {

    private EventFactory() {
    }

    /**
     * @param params may be null for an event without parameters
     */
    public static Event createEvent(String name, Map<String, String> params) {
        // The event keeps this map itself, not a copy.
        return new Event(name, params);
    }
}
