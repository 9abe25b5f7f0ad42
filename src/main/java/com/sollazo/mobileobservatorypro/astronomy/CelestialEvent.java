/*
 * Holds one instant's moon positions and flags in lists sized once in the constructor, one entry
 * per moon. The second group of list fields are not copies: they are the very same list objects,
 * so a write through any name shows through all of them. refresh marks the state valid and
 * rebuilds the draw order by depth. copy makes an independent snapshot, so a caller can keep an
 * instant while the model goes on writing new positions into the original lists.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import java.util.ArrayList;
import java.util.List;

/**
 * The moons of a planet at one instant, in planet radii on the plane of the sky (x to the west,
 * y to the north, z away from the observer): their apparent places seen from the Earth with light
 * time, and their geometric places seen from the Sun, which are where their shadows fall. The
 * flags say which moon stands in front of the disc or behind it in each view, and the draw order
 * lists the planet (code 0) and the moons (codes 1..n) from the farthest to the nearest.
 */
public class CelestialEvent {
    /** Apparent positions seen from the Earth (light-time corrected). */
    public final List<Vector3> lightTimePositions;
    /** Geometric positions seen from the Sun: the places of the shadows. */
    public final List<Vector3> geometricPositions;
    /** Moon in front of the disc (transit) or behind it (occultation), seen from the Earth. */
    public final List<Boolean> lightTimeInFront;
    public final List<Boolean> lightTimeBehind;
    /** Seen from the Sun: shadow on the disc, or moon in the planet's shadow (eclipse). */
    public final List<Boolean> geometricInFront;
    public final List<Boolean> geometricBehind;

    /** The same lists under the names the drawing code reads. */
    public final List<Vector3> positions;
    public final List<Vector3> shadowPositions;
    public final List<Vector3> secondaryPositions;
    public final List<Boolean> shadowVisible;
    public final List<Boolean> secondaryVisible;
    public final List<Boolean> eclipsed;
    public final List<Boolean> inShadow;

    /** Moon behind the disc, moon in front of it, shadow on it (names the event finder reads). */
    public final List<Boolean> occulted;
    public final List<Boolean> transiting;
    public final List<Boolean> shadowTransiting;

    /**
     * Holds moonCount + 1 codes: 0 for the planet and i + 1 for the moon at list index i.
     */
    private final List<Integer> drawOrder = new ArrayList<>();
    /**
     * Stays false until refresh or recalculate runs; copy carries the flag over.
     */
    private boolean valid;
    private double longitudeDifference;
    private double discOrientation;
    private double rotation;
    private boolean hidden;

    public CelestialEvent(int moonCount) {
        lightTimePositions = new ArrayList<>(moonCount);
        geometricPositions = new ArrayList<>(moonCount);
        lightTimeInFront = new ArrayList<>(moonCount);
        lightTimeBehind = new ArrayList<>(moonCount);
        geometricInFront = new ArrayList<>(moonCount);
        geometricBehind = new ArrayList<>(moonCount);
        for (int i = 0; i < moonCount; i++) {
            lightTimePositions.add(new Vector3());
            geometricPositions.add(new Vector3());
            lightTimeInFront.add(false);
            lightTimeBehind.add(false);
            geometricInFront.add(false);
            geometricBehind.add(false);
        }
        // These assignments share lists rather than copying them. shadowVisible, secondaryVisible
        // and shadowTransiting are all geometricInFront, so setting one flag sets all three.
        positions = lightTimePositions;
        shadowPositions = geometricPositions;
        secondaryPositions = geometricPositions;
        shadowVisible = geometricInFront;
        secondaryVisible = geometricInFront;
        eclipsed = geometricBehind;
        inShadow = geometricBehind;
        occulted = lightTimeBehind;
        transiting = lightTimeInFront;
        shadowTransiting = geometricInFront;
        // Until refresh runs, the order is simply the planet followed by the moons in index order.
        drawOrder.add(0);
        for (int i = 1; i <= moonCount; i++) {
            drawOrder.add(i);
        }
    }

    /** Sorts the planet and the moons by their distance along the line of sight, farthest first. */
    public void refresh() {
        valid = true;
        drawOrder.clear();
        drawOrder.add(0);
        // The list is rebuilt from the current list size, so every code appears exactly once
        // before sorting.
        for (int i = 1; i <= positions.size(); i++) {
            drawOrder.add(i);
        }
        // The sort is descending by z because z points away from the observer, so the largest z is
        // farthest and is drawn first. The planet sits at depth 0. Example: moon 1 at z = 5 and
        // moon 2 at z = -3 give the order 1, 0, 2. ArrayList.sort is stable, so equal depths keep
        // their index order.
        drawOrder.sort((a, b) -> Double.compare(depth(b), depth(a)));
    }

    /** Whether positions have been computed (refresh has run). */
    public boolean isValid() {
        return valid;
    }

    /** A copy with its own lists and positions, for keeping one instant while the model moves on. */
    public CelestialEvent copy() {
        // The new instance gets fresh lists of the same size, which are then overwritten entry by
        // entry. Positions go through Vector3.copy, and the Boolean values are immutable.
        CelestialEvent c = new CelestialEvent(positions.size());
        for (int i = 0; i < positions.size(); i++) {
            c.lightTimePositions.set(i, lightTimePositions.get(i).copy());
            c.geometricPositions.set(i, geometricPositions.get(i).copy());
            c.lightTimeInFront.set(i, lightTimeInFront.get(i));
            c.lightTimeBehind.set(i, lightTimeBehind.get(i));
            c.geometricInFront.set(i, geometricInFront.get(i));
            c.geometricBehind.set(i, geometricBehind.get(i));
        }
        // The draw order is copied too, so the snapshot needs no refresh of its own.
        c.drawOrder.clear();
        c.drawOrder.addAll(drawOrder);
        c.valid = valid;
        c.longitudeDifference = longitudeDifference;
        c.discOrientation = discOrientation;
        c.rotation = rotation;
        c.hidden = hidden;
        return c;
    }

    /** This instant kept apart from the model, which moves on with the next computePosition. */
    public CelestialEvent getCelestialEvent() {
        // Each call allocates a new snapshot.
        return copy();
    }

    /** Longitude of the Red Spot less the central meridian, radians. */
    public double getRedSpotOffset() {
        return longitudeDifference;
    }

    /** The same as refresh, for the Saturn system. */
    public void recalculate() {
        refresh();
    }

    private double depth(int code) {
        // The planet's centre is the origin, so its depth is 0. Code i reads the moon at list
        // index i - 1.
        return code == 0 ? 0.0 : positions.get(code - 1).z;
    }

    /** Codes to draw, 0 for the planet and i + 1 for moon i, farthest first. */
    public List<Integer> getDrawOrder() {
        // Returns the live list rather than a copy; the next refresh reorders it in place.
        return drawOrder;
    }

    public List<Integer> getCodes() {
        return drawOrder;
    }

    /** Longitude of the Great Red Spot less the central meridian (System II), radians. */
    public void setLongitudeDifference(double longitudeDifference) {
        this.longitudeDifference = longitudeDifference;
    }

    public double getLongitudeDifference() {
        return longitudeDifference;
    }

    /** The Red Spot's angle from the central meridian, as the spiral view draws it. */
    public float getAngle() {
        // Narrows the stored radians to float.
        return (float) longitudeDifference;
    }

    /** Central meridian longitude of the disc in radians. */
    public void setDiscOrientation(double discOrientation) {
        this.discOrientation = discOrientation;
    }

    public double getDiscOrientation() {
        return discOrientation;
    }

    /** Angle by which the moon plane is turned on the sky (the ring tilt for Saturn), radians. */
    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public double getRotation() {
        return rotation;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
