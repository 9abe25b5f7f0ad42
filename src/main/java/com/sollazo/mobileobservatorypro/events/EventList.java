package com.sollazo.mobileobservatorypro.events;

import com.sollazo.mobileobservatorypro.DatePosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds celestial events with a read cursor; with futureOnly set, events that are not observable
 * are dropped on add.
 */
public class EventList {
    private int index = 0;
    private List<CelestialEvent> events = new ArrayList<>();
    private DatePosition latestTime = null;
    private boolean futureOnly;
    private boolean closed = false;

    public EventList(boolean futureOnly) {
        this.futureOnly = futureOnly;
    }

    public EventList(EventList source) {
        index = source.index;
        futureOnly = source.futureOnly;
        // The copy gets its own list but shares the event objects, and latestTime and closed are
        // not carried over.
        events = new ArrayList<>(source.events);
    }

    public void add(CelestialEvent event) {
        if (event == null) { return; }
        if (futureOnly){
            if (!event.isObservable()){
                return;
            }
        }
        events.add(event);
        // latestTime moves whenever the new event's moment is after it, so it tracks the latest
        // moment rather than list order.
        if (latestTime == null || event.getMoment().isAfterDateOf(latestTime)){
            latestTime = event.getMoment().copy();
        }
    }

    public void addAll (List<CelestialEvent> events2){
        if (events2 == null) { return; }
        for (CelestialEvent event2: events2){
            add(event2);
        }
    }

    public void collectDates(List<Object> dates) {
        for (CelestialEvent event : events) {
            dates.add(event.getMoment());
        }
    }

    public EventList copy() {
        return new EventList(this);
    }

    /**
     * Nur Events zulassen, die im definierten Datum-Zeitraum liegen
     */

    public void filterByDate(DatePosition fromIncluded, DatePosition toExcluded) {
        List<CelestialEvent> src = new ArrayList<>(events);
        events.clear();
        for (CelestialEvent event: src) {
            // With no end given, only the start bound is checked; both bounds compare full times,
            // not only the date.
            if (toExcluded == null && fromIncluded.isBeforeDateOf(event.getMoment()) ||
                    toExcluded != null && fromIncluded.isBeforeDateOf(event.getMoment()) &&
                    toExcluded.isAfterDateOf(event.getMoment()))
                events.add (event);
        }
    }

    /**
     * Nur Events zulassen, die im definierten Zeitraum (Uhrzeiten inbegriffen) liegen
     * @param fromIncluded Beginn des Zeitraums
     * @param toExcluded Ende des Zeitraums, null = kein Limit
     */

    public void filterByPeriod(DatePosition fromIncluded, DatePosition toExcluded) {
        List<CelestialEvent> src = new ArrayList<>(events);
        events.clear();
        for (CelestialEvent event: src) {
            // Unlike filterByDate, the start here is compared against the start of its day; the
            // end bound compares full times.
            if (toExcluded == null && fromIncluded.isAfterStartOfDay(event.getMoment()) ||
                    toExcluded != null && fromIncluded.isAfterStartOfDay(event.getMoment()) &&
                            toExcluded.isAfterDateOf(event.getMoment())
                    )
                events.add (event);
        }
    }

    public CelestialEvent current() {
        // Throws if the cursor is past the end; reset or sortAndReset puts it back to the first
        // event.
        return events.get(index);
    }

    public CelestialEvent get(int i) {
        return events.get(i);
    }

    public DatePosition lastDate() {
        // Returns a copy of the last event's moment in list order, which is only the latest after
        // sortAndReset.
        if (events.size() > 0)
            return events.get(events.size() - 1).getMoment().copy();
        else
            return null;
    }

    public List<CelestialEvent> getEvents(){
        // Returns the live list, so changes by callers affect this EventList directly.
        return events;
    }

    public DatePosition maxDateOfLast(int itemsToCheck) {
        /** wenn itemsToCheck > Anzahl Events, werden alle Events berücksichtigt.*/
        int count = events.size();
        // Clamping keeps subList in range; for 3 events and itemsToCheck 5, all 3 are checked. An
        // empty list gives null.
        if (itemsToCheck > count)
            itemsToCheck = count;
        DatePosition result = null;
        for (CelestialEvent event : events.subList(count - itemsToCheck, count))
            if (result == null || event.getMoment().isAfterDateOf(result))
                result = event.getMoment().copy();
        return result;
    }

    public CelestialEvent last(){
        if (size() > 0){
            return events.get(size() - 1);
        }
        return null;
    }

    public CelestialEvent next() {
        // Returns the event at the cursor, then advances it; callers must check size first.
        return events.get(index++);
    }

    public void reset() {
        index = 0;
    }

    public void close() {
        closed = true;
    }

    public void setFutureOnly(boolean futureOnly){
        this.futureOnly = futureOnly;
    }

    public int size(){
        return events.size();
    }

    public void sortAndReset() {
        // Sorting reorders the events, so the cursor is reset to keep current and next starting at
        // the first.
        Collections.sort(events, new ItemOrderComparator(1));
        reset();
    }
}
