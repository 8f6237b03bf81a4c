package com.weltaria.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Start times of timed events, by name.
 */
public class EventTimeTracker {

    private static final EventTimeTracker instance = new EventTimeTracker();
    /**
     * Starts and ends may come from different threads; a null event name throws.
     */
    private final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    public static EventTimeTracker getInstance() {
        return instance;
    }

    public void setTrackTime(String event, long time) {
        // A second start replaces the first; reads leave the start in place.
        startTimes.put(event, time);
    }

    /** Milliseconds since the event's start time, or null when none was set. */
    public Long getNowTimeDiffFromEvent(String event) {
        Long start = startTimes.get(event);
        return start == null ? null : System.currentTimeMillis() - start;
    }
}
