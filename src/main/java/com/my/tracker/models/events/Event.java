package com.my.tracker.models.events;

import java.util.Map;

public final class Event {

    private final String name;
    private final Map<String, String> params;

    public Event(String name, Map<String, String> params) {
        this.name = name;
        // Kept as given, not copied; null means no parameters and is stored as NULL.
        this.params = params;
    }

    public String getName() {
        return name;
    }

    /**
     * May be null when the event was created without parameters.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
