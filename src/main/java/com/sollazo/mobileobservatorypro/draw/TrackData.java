/*
 * Mutable holder for one track's computed values: sample coordinates, current, previous and origin
 * positions, numeric values and minute offsets. All fields but body are public and are read or
 * filled directly by callers such as DayTrackCache, which sets origin and appends to samples. copy
 * makes a new TrackData that shares every list and Coordinates object with the original.
 */
package com.sollazo.mobileobservatorypro.draw;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;

import java.util.ArrayList;
import java.util.List;

public class TrackData {
    public SkyObjectList params;
    public List<Coordinates> positions;
    public Coordinates current;
    public Coordinates previous;
    public Coordinates origin;
    public List<Double> values;
    public List<Coordinates> samples;
    public List<Coordinates> extraSamples;
    public List<Integer> minutes;
    public Moon2 details;
    private CelestialObject body;

    /**
     * Each ArrayList starts empty and each Coordinates is new; details and body stay null.
     */
    public TrackData() {
        this.params = new SkyObjectList();
        this.positions = new ArrayList<Coordinates>();
        this.current = new Coordinates();
        this.previous = new Coordinates();
        this.origin = new Coordinates();
        this.values = new ArrayList<Double>();
        this.samples = new ArrayList<Coordinates>();
        this.extraSamples = new ArrayList<Coordinates>();
        this.minutes = new ArrayList<Integer>();
    }

    public TrackData(Coordinates origin) {
        this.params = new SkyObjectList();
        this.positions = new ArrayList<Coordinates>();
        this.current = new Coordinates();
        this.previous = new Coordinates();
        // Stores the caller's origin object itself, so later writes through either reference show
        // in both.
        this.origin = origin;
        this.values = new ArrayList<Double>();
        this.samples = new ArrayList<Coordinates>();
        this.extraSamples = new ArrayList<Coordinates>();
        this.minutes = new ArrayList<Integer>();
    }

    private TrackData(SkyObjectList skyObjectList, List<Coordinates> list, List<Coordinates> list1, CelestialObject celestialObject, Coordinates coordinates, List<Coordinates> list2, List<Integer> list3, Coordinates coordinates1, Moon2 moon2, Coordinates coordinates2, List<Double> list4) {
        this.params = skyObjectList;
        this.positions = list;
        this.samples = list1;
        this.body = celestialObject;
        this.origin = coordinates;
        this.extraSamples = list2;
        this.minutes = list3;
        this.current = coordinates1;
        this.details = moon2;
        this.previous = coordinates2;
        this.values = list4;
    }

    /**
     * Shallow: adding to samples on the copy, for example, also adds to the original's samples,
     * because both point to the same list.
     */
    TrackData copy() {
        return new TrackData(this.params, this.positions, this.samples, this.body, this.origin, this.extraSamples, this.minutes, this.current, this.details, this.previous, this.values);
    }
}
