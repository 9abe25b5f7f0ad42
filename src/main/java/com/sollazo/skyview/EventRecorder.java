/*
 * Holds a map from names to long values and two methods that each take an event name.
 */
package com.sollazo.skyview;

import java.util.HashMap;

public class EventRecorder {

    private final HashMap<String, Long> entries = new HashMap<>();

    public void recordEvent(String eventName) {
    }

    public void removeEvent(String eventName) {
    }
}
