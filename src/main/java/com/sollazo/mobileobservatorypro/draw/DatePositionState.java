/*
 * Pairs a date position with a list of celestial events and can copy itself.
 */
package com.sollazo.mobileobservatorypro.draw;

import java.util.ArrayList;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialEvent;

public class DatePositionState {
    private DatePosition datePosition;
    private ArrayList<CelestialEvent> items = new ArrayList<>();

    /**
     * Keeps the given list itself, so later changes made by the caller or through getItems show
     * here.
     */
    public DatePositionState(DatePosition datePosition, ArrayList<CelestialEvent> items) {
        this.datePosition = datePosition;
        this.items = items;
    }

    /**
     * The copy gets its own DatePosition from copy() and a new list that holds the same event
     * objects.
     */
    private DatePositionState(DatePositionState other) {
        this.datePosition = other.datePosition.copy();
        this.items = new ArrayList<>(other.items);
    }

    public DatePositionState copy() {
        return new DatePositionState(this);
    }

    public DatePosition getDatePosition() {
        return datePosition;
    }

    public ArrayList<CelestialEvent> getItems() {
        return items;
    }

    public void setDatePosition(DatePosition datePosition) {
        this.datePosition = datePosition;
    }
}
