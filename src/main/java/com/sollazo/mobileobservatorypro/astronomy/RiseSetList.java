package com.sollazo.mobileobservatorypro.astronomy;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class RiseSetList.
 *
 */
public class RiseSetList {

    /**
     * The events.
     */
    private final List<SkyEvent> events = new ArrayList<>();

    /**
     * The current index.
     */
    private int index = 0;

    /**
     * Sets the index to zero.
     */
    private void resetIndex() {
        index = 0;
    }

    /**
     * Adds the event.
     *
     * @param event the event.
     */
    public void addEvent(SkyEvent event) {
        events.add(event);
    }

    /**
     * Gets the current event.
     *
     * @return the sky event.
     */
    public SkyEvent getCurrent() {
        return events.get(index);
    }

    /**
     * Returns the current event and advances the index.
     *
     * @return the sky event.
     */
    public SkyEvent next() {
        // No bounds check is made, so reading past getSize() throws.
        return events.get(index++);
    }

    /**
     * Gets the size.
     *
     * @return the size
     */
    public int getSize() {
        return events.size();
    }

    /**
     * Sorts the events by value, shifting values below 12 by 24, and resets the index.
     */
    public void sortByTime() {
        List<Double> times = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getDegrees() < 12) {
                events.get(i).addDegrees(24);
            }
            times.add(events.get(i).getDegrees());
        }
        ParallelSorter.sortPairs(times, events);
        resetIndex();
    }
}
